/*
 * One class's exam with its subject papers; a missing section or subjects list falls back to null
 * or empty.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ExamSubjectsDto(
    val examId: Long,
    val examName: String,
    val status: String,
    val classId: Long,
    val className: String,
    val section: String? = null,
    val subjects: List<ExamPaperDto> = emptyList()
)
