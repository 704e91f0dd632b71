package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A single item on a parent invoice. */
@Serializable
data class ParentInvoiceItemDto(
    val name: String,
    val amount: String,
    val discountAmount: String,
    val discountLabel: String? = null,
)
