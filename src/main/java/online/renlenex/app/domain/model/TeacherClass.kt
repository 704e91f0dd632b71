package online.renlenex.app.domain.model

/** One of a teacher's classes, with whether it has been marked today. */
data class TeacherClass(
    val classId: Long,
    val name: String,
    val studentCount: Long,
    val markedToday: Boolean,
)
