package online.renlenex.app.core.navigation

/** How the timetable presents its days at a given window size. */
enum class TimetableTier {
    /** The full week grid. */
    Week,

    /** Two columns across the week. */
    Pair,

    /** One day's ordered cards. */
    Day,
}
