package ixbezo.cucumbering.ui.widget.medium.ads2

import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode

/**
 * The look of an ad view: light or dark (light unless set).
 */
class AdsThemeBuilder {
    var themeMode: ThemeMode = ThemeMode.Light

    fun withTheme(mode: ThemeMode): AdsThemeBuilder {
        themeMode = mode
        return this
    }
}
