package ixbezo.cucumbering.data.network.model.sub

/** The own (in-house) ads switches, each 1 for on. */
class MyAss {
    var interstitial: Int = 0
    var nativeEnable: Int = 0
    var ads_suggestion_app: Int = 0
    var show_now: Int = 0
}
