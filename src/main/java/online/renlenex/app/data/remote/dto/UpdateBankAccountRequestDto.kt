/*
 * Serializable data class carrying optional bank account details for an update request.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so callers can set just the fields they have.
 */
@Serializable
data class UpdateBankAccountRequestDto(
    val bankName: String? = null,
    val accountNumber: String? = null,
    val branchAddress: String? = null,
    val logoUrl: String? = null,
    val instructions: String? = null,
    val upiVpa: String? = null,
)
