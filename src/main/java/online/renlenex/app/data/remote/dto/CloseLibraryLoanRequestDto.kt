/*
 * Serializable request body for closing a library loan, where every field is an optional string
 * that defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CloseLibraryLoanRequestDto(
    val fine: String? = null,
    val fineAmount: String? = null,
    val dueOn: String? = null,
    val replacementCharge: String? = null,
)
