/*
 * Serializable bank account details; the nullable fields default to null, so input may omit them
 * when decoded.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BankAccountDto(
    val id: Long,
    val bankName: String,
    val branchAddress: String? = null,
    val accountNumber: String,
    val logoUrl: String? = null,
    val instructions: String? = null,
    val upiVpa: String? = null,
)
