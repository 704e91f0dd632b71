/*
 * Serializable record of a student ID, type, value, and optional fee head and reason, which
 * default to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateConcessionRequestDto(
    val studentId: Long,
    val feeHeadId: Long? = null,
    val type: String,
    val value: String,
    val reason: String? = null
)
