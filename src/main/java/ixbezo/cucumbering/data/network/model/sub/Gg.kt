package ixbezo.cucumbering.data.network.model.sub

/** Google Mobile Ads unit ids; enable is 1 when the network is on. */
class Gg {
    var enable: Int = 0
    var full: String? = null
    var reward: String? = null
    var nativeAds: String? = null
    var nativeBannerAds: String? = null
    var openApp: String? = null
}
