package ixbezo.cucumbering.data.network.model.sub.among

/** Rewarded quota per network. */
class RewardAmong {
    var gg: Int = 0
    var unity: Int = 0
    var mopub: Int = 0
}
