/*
 * Serializable request body with one optional reason string that is null unless the caller
 * supplies one.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CancelInvoiceRequestDto(
    val reason: String? = null
)
