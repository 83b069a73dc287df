package ixbezo.cucumbering.data.network.model.sub

/** Unity Ads: full is the game id; enable 0 turns the network off. */
class UnityAds {
    var enable: Int = 0
    var full: String? = null
}
