package online.renlenex.app.domain.model

/**
 * A calendar band from [startDate] to [endDate], with its [days] count.
 */
data class CalendarEntry(
    val id: Long,
    val name: String,
    val startDate: String,
    val endDate: String,
    val kind: String,
    val note: String?,
    val days: Int,
) {
    /**
     * Exact, case-sensitive match, so every other kind counts as not working.
     */
    val isWorking: Boolean get() = kind == KIND_WORKING
    /**
     * Plain string comparison, so both dates must share one format.
     */
    val isSingleDay: Boolean get() = startDate == endDate

    companion object {
        const val KIND_CLOSED = "CLOSED"
        const val KIND_WORKING = "WORKING"
    }
}
