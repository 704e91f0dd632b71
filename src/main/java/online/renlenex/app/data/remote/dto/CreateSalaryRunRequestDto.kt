/*
 * Serializable request body for creating a salary run; campusId defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateSalaryRunRequestDto(
    val month: String,
    val campusId: Long? = null,
)
