/*
 * Serializable request body for creating a salary component; campusId defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateSalaryComponentRequestDto(
    val name: String,
    val kind: String,
    val campusId: Long? = null,
)
