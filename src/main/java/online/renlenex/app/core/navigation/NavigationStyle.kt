package online.renlenex.app.core.navigation

/**
 * How the app chrome navigates at a given window size: a bottom bar below RAIL_MIN_WIDTH, a
 * sidebar when the window is both wide and tall enough, and a rail otherwise.
 */
enum class NavigationStyle {
    /** A bottom navigation bar. */
    BottomBar,

    /** A navigation rail on the side. */
    Rail,

    /** A persistent side panel. */
    Sidebar,
}
