package de.obvatec.feuerwehr.atemschutz.ui.theme

/**
 * Auto defers the choice, while Compact and Tablet fix one layout whatever Auto would pick.
 */
enum class AtemschutzLayout {
    /** Pick the layout automatically. */
    Auto,

    /** Force compact layout. */
    Compact,

    /** Force tablet layout. */
    Tablet,
}
