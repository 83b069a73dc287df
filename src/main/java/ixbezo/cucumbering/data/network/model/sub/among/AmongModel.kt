package ixbezo.cucumbering.data.network.model.sub.among

/** The shares ("among") of each ad network. */
class AmongModel {
    var appAmong: AppAmong? = null
    var rewardAmong: RewardAmong? = null
}
