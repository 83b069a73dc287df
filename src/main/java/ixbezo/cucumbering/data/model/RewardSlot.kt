package ixbezo.cucumbering.data.model

/** One rewarded source in a pick: its quota, how many were shown, and what is left. */
class RewardSlot(val type: AdType, val limit: Int, var shown: Int) {
    val remaining: Int
        get() = limit - shown
}
