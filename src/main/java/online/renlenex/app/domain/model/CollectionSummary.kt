package online.renlenex.app.domain.model

/**
 * Today's collection picture. Amounts are carried as display strings.
 */
data class CollectionSummary(
    /** Sum of payments recorded today. */
    val collectedToday: String,
    /** Total outstanding across all students. */
    val totalDue: String,
    /** Students still carrying a balance. */
    val studentsWithDues: Int,
    /** Receipts issued today. */
    val paymentsToday: Int = 0,
    /** The viewer's own sum and receipts today. */
    val myCollectedToday: String = "0.00",
    val myPaymentsToday: Int = 0,
)
