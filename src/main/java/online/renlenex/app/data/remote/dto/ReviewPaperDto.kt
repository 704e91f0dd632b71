/*
 * Holds one paper's review state as a serializable record: subject, mark limits kept as strings,
 * status, entry counts, and optional submission details.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Keys for defaulted properties may be absent when decoding; entered and expected then read as 0,
 * the other defaulted fields as null.
 */
@Serializable
data class ReviewPaperDto(
    val paperId: Long,
    val subjectId: Long,
    val subjectName: String,
    val maxMarks: String,
    val passMarks: String,
    val status: String,
    val entered: Int = 0,
    val expected: Int = 0,
    val submittedAt: String? = null,
    val submittedBy: String? = null,
    val sentBackNote: String? = null,
    val teacherName: String? = null,
)
