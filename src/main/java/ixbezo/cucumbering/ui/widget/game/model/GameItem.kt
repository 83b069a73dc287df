package ixbezo.cucumbering.ui.widget.game.model

/** One game of the game list: its page, name, orientation (1: landscape) and icon address. */
class GameItem {
    var url: String? = null
    var title: String? = null
    var rotate: Int = 0
    var icon: String? = null
}
