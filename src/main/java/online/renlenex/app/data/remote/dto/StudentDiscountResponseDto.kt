/*
 * Serializable student discount; a missing headNames field decodes to an empty list through its
 * default.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentDiscountResponseDto(
    val id: Long,
    val label: String,
    val type: String,
    val value: String,
    val headNames: List<String> = emptyList(),
)
