package online.renlenex.app.domain.model

/**
 * The school's calendar for a date window: its working-day count and the days
 * it is closed.
 */
data class SchoolCalendar(
    val from: String,
    val to: String,
    val workingDays: Int,
    val closedDays: List<ClosedDay>,
) {
    /**
     * Built once, on first lookup; if two closed days share a date, the later one in the list
     * wins.
     */
    val byDate by lazy { closedDays.associateBy { it.date } }

    /** The closed day on the given date, if any. */
    fun closedOn(date: String): ClosedDay? = byDate[date]

    companion object {
        val Empty = SchoolCalendar(from = "", to = "", workingDays = 0, closedDays = emptyList())
    }
}
