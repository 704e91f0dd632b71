package online.renlenex.app.domain.model

/**
 * A staff member who could be arranged as cover for one period.
 *
 * [availability] is one of `FREE | TEACHING | ON_COVER | AWAY`:
 *
 * - `TEACHING` — already teaching ([busyWith]).
 * - `ON_COVER` — already on cover ([busyWith]).
 * - `AWAY` — not in today.
 *
 * [teachesThisClass] tells whether they already teach the class being covered.
 */
data class CoverCandidate(
    val teacherId: Long,
    val employeeId: Long,
    val name: String,
    val designation: String,
    val availability: String,
    val busyWith: String?,
    val teachesThisClass: Boolean,
) {
    /**
     * Exact, case-sensitive match, so any other string, even "free", counts as not free. Such an
     * unknown value also gets a null unavailableReason, so it ends up neither free nor explained.
     */
    val isFree: Boolean get() = availability == "FREE"

    /** Why they can't cover. Null for any other availability, including free. */
    val unavailableReason: String?
        get() = when (availability) {
            "TEACHING" -> busyWith?.let { "Teaching $it" } ?: "Teaching"
            "ON_COVER" -> busyWith?.let { "Covering $it" } ?: "On cover"
            "AWAY" -> "Not in today"
            else -> null
        }
}
