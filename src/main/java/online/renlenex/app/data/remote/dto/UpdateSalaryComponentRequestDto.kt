/*
 * Serializable request body carrying an optional name, active flag and display order, each
 * defaulting to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateSalaryComponentRequestDto(
    val name: String? = null,
    val active: Boolean? = null,
    val displayOrder: Int? = null
)
