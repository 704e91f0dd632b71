/*
 * Serializable request body for saving a late-fee rule, where campusId defaults to null when not
 * given.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveLateFeeRuleRequestDto(
    val enabled: Boolean,
    val graceDays: Int,
    val type: String,
    val value: String,
    val campusId: Long? = null,
)
