/*
 * Light and dark theme modes, each carrying a fixed integer value.
 */
package ixbezo.cucumbering.ui.widget.medium.theme

enum class ThemeMode(val value: Int) {
    Light(0),
    Dark(1)
}
