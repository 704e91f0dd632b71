package online.renlenex.app.domain.model

data class RouteSummary(
    val id: Long,
    val name: String,
    val vehicle: Vehicle?,
    val stops: Int,
    val students: Int,
    val overCapacity: Boolean,
) {
    /** Seat fill as a fraction in 0..1 — 0 when there's no vehicle/capacity. */
    val fill: Float
        get() {
            val seats = vehicle?.seats ?: return 0f
            // A zero or negative capacity would give a meaningless fraction, so it counts as
            // empty.
            if (seats <= 0) return 0f
            // 50 students in 42 seats clamps to 1.0, not about 1.19.
            return (students.toFloat() / seats).coerceIn(0f, 1f)
        }

    /** Headline stat line — "Nobody yet", "13 of 42 seats", or "3 students" (no vehicle). */
    val seatsLabel: String
        get() = when {
            // Checked first, so an empty route never reads "0 of 42 seats".
            students == 0 -> "Nobody yet"
            vehicle?.seats != null -> "$students of ${vehicle.seats} seats"
            else -> "$students student${if (students == 1) "" else "s"}"
        }
}
