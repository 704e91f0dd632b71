package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One exam candidate row: the student, their class/section/roll, the subject, the optional
 * previous marks and maximum, the optional pass marks, and whether the candidate is marked.
 */
@Serializable
data class ExamCandidateDto(
    val id: Long,
    val studentId: Long,
    val studentName: String,
    val admissionNo: String? = null,
    val rollNo: String? = null,
    val classId: Long,
    val className: String,
    val section: String? = null,
    val subjectId: Long,
    val subjectName: String,
    val previousMarks: String? = null,
    val previousMax: String? = null,
    val passMarks: String? = null,
    val marked: Boolean = false
)
