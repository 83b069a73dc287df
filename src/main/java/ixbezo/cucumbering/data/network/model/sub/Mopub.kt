/*
 * Holds the MoPub unit ids of the config and the native-ads switch.
 */
package ixbezo.cucumbering.data.network.model.sub

/** MoPub unit ids. */
class Mopub {
    var isNativeEnable: Boolean = false
    var full: String? = null
    var reward: String? = null
    var medium_rectangle: String? = null
    var nativeAds: String? = null
}
