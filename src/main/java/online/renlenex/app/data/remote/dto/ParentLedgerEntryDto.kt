/*
 * Carries one ledger entry through kotlinx.serialization, keeping amounts, dates and running
 * balances as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Properties with null defaults may be missing from the input, but the others must be present to
 * decode.
 */
@Serializable
data class ParentLedgerEntryDto(
    val entryType: String,
    val amount: String,
    val description: String? = null,
    val entryDate: String,
    val runningBalance: String,
    val reversesId: Long? = null,
    val refType: String? = null,
    val refId: Long? = null,
)
