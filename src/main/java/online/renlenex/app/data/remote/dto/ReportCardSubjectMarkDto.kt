/*
 * Serializable mark for one exam in a subject, with marks as strings; marksObtained may be null,
 * and absence and components default when omitted.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReportCardSubjectMarkDto(
    val examId: Long,
    val marksObtained: String? = null,
    val maxMarks: String,
    val isAbsent: Boolean = false,
    val components: List<MarkSheetComponentDto> = emptyList(),
)
