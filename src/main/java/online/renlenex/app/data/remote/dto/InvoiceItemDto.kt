package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** An invoice line. Amounts are carried as strings. */
@Serializable
data class InvoiceItemDto(
    val name: String,
    val grossAmount: String,
    val discountAmount: String,
    val discountLabel: String? = null,
    val amount: String,
    val note: String? = null,
)
