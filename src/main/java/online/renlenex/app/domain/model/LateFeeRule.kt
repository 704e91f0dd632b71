package online.renlenex.app.domain.model

/** Plain-data late-fee rule. */
data class LateFeeRule(
    val enabled: Boolean = false,
    val graceDays: Int = 0,
    val type: DiscountKind = DiscountKind.FLAT,
    val value: String = "",
)
