package ixbezo.cucumbering.data.network.model.sub.among

/** Interstitial shares per network; enable 1 turns interstitials on. */
class AppAmong {
    var enable: Int = 0
    var gg: Int = 0
    var unity: Int = 0
    var mopub: Int = 0
    var owner: Int = 0
}
