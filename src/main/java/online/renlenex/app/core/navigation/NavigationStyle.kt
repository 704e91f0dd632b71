package online.renlenex.app.core.navigation

/** How the app chrome navigates at a given window size. */
enum class NavigationStyle {
    /** A bottom navigation bar. */
    BottomBar,

    /** A navigation rail on the side. */
    Rail,

    /** A persistent side panel. */
    Sidebar,
}
