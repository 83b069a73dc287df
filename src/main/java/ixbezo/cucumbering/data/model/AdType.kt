package ixbezo.cucumbering.data.model

/** The ad sources; the names key the per-type counters and times in DataCenter. */
enum class AdType {
    TYPE_GG, TYPE_UNITY, TYPE_OWNER, TYPE_MOPUB, TYPE_EMPTY
}
