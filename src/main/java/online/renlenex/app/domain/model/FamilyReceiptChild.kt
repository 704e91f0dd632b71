/*
 * Holds one student's share of a family receipt, with money kept as strings and no receipt lines
 * by default.
 */
package online.renlenex.app.domain.model

data class FamilyReceiptChild(
    val studentId: Long,
    val studentName: String,
    val className: String?,
    val previousDue: String,
    val amountPaid: String,
    val closingBalance: String,
    val lines: List<ReceiptLine> = emptyList(),
)
