package ixbezo.cucumbering.data.network.model.sub

/** The app's own record: live 1 lets network ads load; versioncode above the installed one asks
 * for an update (force_update nonzero: no way past it); nextone is the app to go to instead. */
class AppInFor {
    var live: Int = 0
    var versioncode: Int = 0
    var force_update: Int = 0
    var nextone: String? = null
}
