package online.renlenex.app.domain.model

/** A timetable period and the cover arranged for it, if any. */
data class CoverPeriod(
    val timetableEntryId: Long,
    val dayOfWeek: Int,
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val isBreak: Boolean,
    val classId: Long,
    val className: String,
    val section: String?,
    val subjectId: Long?,
    val subjectName: String?,
    val note: String?,
    val teacherId: Long?,
    val teacherName: String?,
    val cover: Cover?,
) {
    /**
     * A null section is dropped, so a class without one shows just its name with no trailing dash.
     */
    val classDisplayName: String get() = listOfNotNull(className, section).joinToString(" — ")
    /**
     * Covered means only that a cover record is attached.
     */
    val isCovered: Boolean get() = cover != null
    val timeRange: String get() = "$startTime–$endTime"
    /** The date this period is covered for; empty when there is no cover. */
    val onDate: String get() = cover?.onDate.orEmpty()
}
