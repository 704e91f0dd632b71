package online.renlenex.app.domain.model

/** A class available for homework, with its subjects. */
data class HomeworkClassOption(
    val classId: Long,
    val className: String,
    val isClassTeacher: Boolean,
    val subjects: List<HomeworkSubjectOption>,
)
