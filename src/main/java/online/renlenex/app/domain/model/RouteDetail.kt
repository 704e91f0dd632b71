package online.renlenex.app.domain.model

/**
 * Unlike RouteSummary, zero students reads "0 students" or "0 of N seats", never "Nobody yet".
 */
data class RouteDetail(
    val id: Long,
    val name: String,
    val vehicle: Vehicle?,
    val stops: List<Stop>,
    val students: Int,
    val overCapacity: Boolean,
) {
    /** Headline stat — "13 of 42 seats" with a vehicle, "3 students" without one. */
    val seatsLabel: String
        get() = vehicle?.seats?.let { "$students of $it seats" }
            ?: "$students student${if (students == 1) "" else "s"}"
}
