package online.renlenex.app.feature.timetable

data class CopyTarget(
    val dayOfWeek: Int,
    val slotId: Long,
    /** Non-null when this cell is already occupied. */
    val busyWith: String? = null,
) {
    /**
     * True exactly when busyWith is non-null, whatever its text.
     */
    val isBusy: Boolean get() = busyWith != null
}
