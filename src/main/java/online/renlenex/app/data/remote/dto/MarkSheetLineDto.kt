/*
 * Holds one subject's mark sheet row for kotlinx.serialization, with marks as strings and nested
 * component rows.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoded input may omit defaulted fields; subjectId, subjectName, maxMarks, passMarks and result
 * have no default, so they must be present.
 */
@Serializable
data class MarkSheetLineDto(
    val subjectId: Long, val subjectName: String,
    val maxMarks: String, val passMarks: String,
    val marksObtained: String? = null,
    val isAbsent: Boolean = false,
    val state: String = "ENTERED",
    val graceMarks: String? = null,
    val graceReason: String? = null,
    val grade: String? = null,
    val result: String,
    val components: List<MarkSheetComponentDto> = emptyList(),
)
