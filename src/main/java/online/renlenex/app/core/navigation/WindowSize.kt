package online.renlenex.app.core.navigation

/** Coarse window-size class. */
enum class WindowSize {
    /**
     * Declared from smallest to largest window.
     */
    Compact,

    Medium,

    Expanded,
}
