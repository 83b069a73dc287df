package ixbezo.cucumbering.data.network.model.sub.refresh

/** Seconds to wait after an in-app ad before the next interstitial. */
class InDura {
    var duration: Int = 0
}
