package online.renlenex.app.feature.store

/** Period a report covers. */
enum class ReportRange(val label: String) {
    /**
     * Entry order here is the order of entries and ordinal.
     */
    TODAY("Today"),
    WEEK("This week"),
    MONTH("This month"),
    SESSION("This session"),
}
