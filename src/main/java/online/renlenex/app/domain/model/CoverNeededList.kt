package online.renlenex.app.domain.model

/** Cover still needed per teacher on one date for a campus. */
data class CoverNeededList(
    val onDate: String,
    val campusId: Long,
    val teachers: List<CoverNeeded>,
) {
    /** Open periods summed over all teachers. */
    val openPeriods: Int get() = teachers.sumOf { it.open }

    /**
     * Returns the first entry for that employee, or null when none is listed.
     */
    fun forEmployee(employeeId: Long): CoverNeeded? =
        teachers.find { it.employeeId == employeeId }
}
