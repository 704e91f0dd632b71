package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A named salary component. */
@Serializable
data class SalaryComponentDto(
    val id: Long,
    val name: String,
    val kind: String,
    val isBasic: Boolean,
    val active: Boolean,
    val displayOrder: Int,
)
