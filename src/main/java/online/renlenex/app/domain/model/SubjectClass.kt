package online.renlenex.app.domain.model

/** A class-subject link plus its optional assigned teacher. */
data class SubjectClass(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val teacherId: Long? = null,
    val teacherName: String? = null,
)
