package online.renlenex.app.feature.homework

import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkSubjectOption

/**
 * One class's diary entries.
 */
data class ClassDiary(
    val classId: Long,
    val className: String,
    val isClassTeacher: Boolean,
    val entries: List<Homework>,
    /** Subjects in this class with nothing posted yet. */
    val notPosted: List<HomeworkSubjectOption>,
)
