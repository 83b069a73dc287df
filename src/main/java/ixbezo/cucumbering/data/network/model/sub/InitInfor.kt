package ixbezo.cucumbering.data.network.model.sub

import ixbezo.cucumbering.data.network.model.sub.among.AmongModel
import ixbezo.cucumbering.data.network.model.sub.refresh.DuraModel

/** The app config that the remote service answers at start (decoded JSON). */
class InitInfor {
    var networkModel: NetworkModel? = null
    var amongModel: AmongModel? = null
    var duraModel: DuraModel? = null
    var appInFor: AppInFor? = null
}
