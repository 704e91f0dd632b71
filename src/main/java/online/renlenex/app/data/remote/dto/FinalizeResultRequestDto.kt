/*
 * Serializable finalize request that requires only classId; examId, academicYear and reason are
 * optional and default to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FinalizeResultRequestDto(
    val classId: Long,
    val examId: Long? = null,
    val academicYear: String? = null,
    val reason: String? = null,
)
