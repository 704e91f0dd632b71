/*
 * Serializable request body holding a student discount's label, type, value and head names.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateStudentDiscountRequestDto(
    val label: String,
    val type: String,
    val value: String,
    val headNames: List<String> = emptyList()
)
