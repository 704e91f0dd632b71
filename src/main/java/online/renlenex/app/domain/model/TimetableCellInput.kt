package online.renlenex.app.domain.model

/** One cell to save in a weekly timetable grid. */
data class TimetableCellInput(
    val periodSlotId: Long,
    val subjectId: Long? = null,
    val teacherId: Long? = null,
    val note: String? = null,
)
