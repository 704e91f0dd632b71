/*
 * Serializable request body for creating a bank account.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Bank name and account number are required; omitted optional fields default to null.
 */
@Serializable
data class CreateBankAccountRequestDto(
    val bankName: String,
    val accountNumber: String,
    val branchAddress: String? = null,
    val logoUrl: String? = null,
    val instructions: String? = null,
    /** UPI virtual payment address. */
    val upiVpa: String? = null,
)
