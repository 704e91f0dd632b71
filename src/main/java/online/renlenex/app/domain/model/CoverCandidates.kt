package online.renlenex.app.domain.model

/**
 * Everyone who could cover one period, split into [free] staff and [unavailable]
 * staff.
 */
data class CoverCandidates(
    val timetableEntryId: Long,
    val onDate: String,
    val startTime: String,
    val endTime: String,
    val free: List<CoverCandidate>,
    val unavailable: List<CoverCandidate>,
) {
    /**
     * True only if both lists are empty. One unavailable candidate makes it non-empty.
     */
    val isEmpty: Boolean get() = free.isEmpty() && unavailable.isEmpty()
}
