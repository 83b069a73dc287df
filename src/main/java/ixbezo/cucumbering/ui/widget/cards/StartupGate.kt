package ixbezo.cucumbering.ui.widget.cards

/** Marker interface whose initialisation touches [Holder]. */
interface StartupGate {
    object Holder

    companion object {
        /**
         * Evaluated once, when the companion is first loaded, and is always true.
         */
        val begin: Boolean = begin()

        fun begin(): Boolean {
            val holder = Holder
            return true
        }
    }
}
