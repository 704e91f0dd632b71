package online.renlenex.app.domain.model

/**
 * The result of saving a week's Time Table: the saved day columns plus the schedule(s) involved and
 * any entries the save dropped.
 */
data class SaveSlotsResult(
    val scheduleId: Long? = null,
    val schedules: List<BellSchedule> = emptyList(),
    val days: List<DaySlots>,
    /** True when the save was only a preview and nothing was persisted. */
    val dryRun: Boolean,
    /** Number of entries the save dropped. */
    val droppedEntries: Int,
    /** Which schedule(s) the dropped entries belonged to. */
    val droppedBy: List<DroppedEntries>
)
