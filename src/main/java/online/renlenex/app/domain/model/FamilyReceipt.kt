/*
 * Describes one receipt for a family payment group, with guardian totals and per-child lines;
 * amounts and dates are strings.
 */
package online.renlenex.app.domain.model

data class FamilyReceipt(
    val paymentGroupId: Long,
    val receiptNo: String,
    val guardianId: Long,
    val guardianName: String,
    val paidOn: String,
    val mode: String,
    val totalPreviousDue: String,
    val totalPaid: String,
    val totalRemaining: String,
    val children: List<FamilyReceiptChild>,
)
