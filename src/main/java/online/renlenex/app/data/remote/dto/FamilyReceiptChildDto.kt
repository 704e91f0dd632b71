package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One child leg of a consolidated family receipt. */
@Serializable
data class FamilyReceiptChildDto(
    val studentId: Long,
    val studentName: String,
    val className: String? = null,
    val previousDue: String,
    val amountPaid: String,
    val closingBalance: String,
    val lines: List<ReceiptLineResponseDto> = emptyList(),
)
