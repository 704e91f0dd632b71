package online.renlenex.app.feature.timetable

/** The copy-to sheet's candidate days for one slot */
data class CopyToDays(
    val slotId: Long,
    val targets: List<CopyTarget>,
    val selected: Set<Int> = emptySet(),
    val loading: Boolean = false,
) {
    /**
     * True only when there are no candidate days; selection and loading state are ignored.
     */
    val isEmpty get() = targets.isEmpty()
    /** Days whose target is already busy with something else. */
    val busy get() = targets.filter { it.busyWith != null }
}
