/*
 * Serializable per-student preview row; before defaults to null when it is absent from the input,
 * while after and percentage are required.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FinalizePreviewStudentDto(
    val studentId: Long,
    val studentName: String,
    val before: String? = null,
    val after: String,
    val percentage: String,
)
