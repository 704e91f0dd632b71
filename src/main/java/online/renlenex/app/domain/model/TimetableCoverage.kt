package online.renlenex.app.domain.model

/**
 * Which class timetables of a campus are finished.
 */
data class TimetableCoverage(
    val campusId: Long,
    /** Teaching periods per week campus-wide. */
    val teachingPeriodsPerWeek: Int,
    val classes: List<ClassCoverage>,

    /** True once the whole campus timetable is complete. */
    val complete: Boolean,
) {
    /**
     * Recounted from [classes] on each read, apart from the stored [complete] flag.
     */
    val finishedClasses: Int get() = classes.count { it.isComplete }
}
