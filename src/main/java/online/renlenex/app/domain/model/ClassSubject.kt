package online.renlenex.app.domain.model

/** One subject on a class: the subject, a course code, and its teacher. */
data class ClassSubject(
    val subjectId: Long,
    val name: String,
    val code: String? = null,
    val teacherId: Long? = null,
    val teacherName: String? = null,
)
