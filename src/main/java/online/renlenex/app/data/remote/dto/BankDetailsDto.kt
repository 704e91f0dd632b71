package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** An employee's bank details; every field may be missing. */
@Serializable
data class BankDetailsDto(
    val accountName: String? = null,
    val accountNumber: String? = null,
    val ifsc: String? = null,
    val bankName: String? = null,
    val upiId: String? = null,
)
