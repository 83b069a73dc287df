package ixbezo.cucumbering.data.network.model.sub

/** The ad network ids of the config. */
class NetworkModel {
    var gg: Gg? = null
    var unityAds: UnityAds? = null
    var myAss: MyAss? = null
    var mopub: Mopub? = null
}
