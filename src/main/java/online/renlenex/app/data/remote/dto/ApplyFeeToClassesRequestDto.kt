/*
 * Serializable request body carrying a fee's name, its amount as text, academic year, billing
 * frequency and an optional campus id that defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApplyFeeToClassesRequestDto(
    val name: String,
    val amount: String,
    val academicYear: String,
    val billingFrequency: String,
    val campusId: Long? = null,
)
