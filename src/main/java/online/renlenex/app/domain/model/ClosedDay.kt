package online.renlenex.app.domain.model

/**
 * A closed day within a collection-report range: either a holiday or a
 * [weekly-off day][reason].
 */
data class ClosedDay(
    val date: String,
    val reason: String,
    val name: String,
) {
    /**
     * Exact, case-sensitive match, so any other reason, including unknown strings, reads as not
     * weekly-off.
     */
    val isWeeklyOff: Boolean get() = reason == REASON_WEEKLY_OFF

    companion object {
        const val REASON_HOLIDAY = "HOLIDAY"
        const val REASON_WEEKLY_OFF = "WEEKLY_OFF"
    }
}
