package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// `paid`/`headTotal` come back as STRINGS. `headGross`, `discount` and
// `discountLabel` are optional.
@Serializable
data class ReceiptLineResponseDto(
    val invoiceId: Long,
    val periodLabel: String,
    val head: String,
    val paid: String,
    val headTotal: String,
    val headGross: String? = null,
    val discount: String? = null,
    val discountLabel: String? = null,
)
