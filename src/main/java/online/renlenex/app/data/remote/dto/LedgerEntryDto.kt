/*
 * Kotlinx.serialization maps one ledger entry to this class, keeping amount and running balance as
 * strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing from the input without failing decoding.
 */
@Serializable
data class LedgerEntryDto(
    val id: Long,
    val entryType: String,
    val amount: String,
    val refType: String,
    val refId: Long? = null,
    val reversesId: Long? = null,
    val description: String? = null,
    val entryDate: String,
    val runningBalance: String,
    val paymentGroupId: Long? = null,
)
