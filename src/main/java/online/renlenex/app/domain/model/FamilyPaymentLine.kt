package online.renlenex.app.domain.model

/** One child's allocation in a family payment. */
data class FamilyPaymentLine(
    val studentId: Long,
    val amount: String,
)
