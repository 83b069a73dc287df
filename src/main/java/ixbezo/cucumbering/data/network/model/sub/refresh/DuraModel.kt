package ixbezo.cucumbering.data.network.model.sub.refresh

/** The time gates of the config. */
class DuraModel {
    var inDura: InDura? = null
}
