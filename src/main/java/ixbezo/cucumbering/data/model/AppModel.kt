package ixbezo.cucumbering.data.model

/** The in-house campaign: its entries. */
class AppModel {
    var dudes: List<DudeModel>? = null

    /** The app the campaign suggests on its own (shown when MyAss.ads_suggestion_app is 1). */
    var suggest: DudeModel? = null
}
