package online.renlenex.app.domain.model

/** A student-level scholarship/concession line. */
data class StudentDiscount(
    val id: Long,
    val label: String,
    val type: DiscountKind,
    val value: String, // percent or fixed ₹ amount, per [type]
    val headNames: List<String> = emptyList(), // empty = applies to every fee head
) {
    /** e.g. "15% off Tuition Fee" or "₹500 off Tuition Fee, Transport Fee". */
    val summary: String
        get() {
            // Only strip trailing zeros from the fractional part, so "10" stays "10"
            val percent = if (value.contains('.')) value.trimEnd('0').trimEnd('.') else value
            // Only percents use the trimmed value: "12.50" shows as "12.5%", while a fixed
            // "500.00" stays "₹500.00".
            val amount = if (type == DiscountKind.PERCENT) "$percent%" else "₹$value"
            // An empty head list means every fee head.
            val scope = if (headNames.isEmpty()) "all fees" else headNames.joinToString(", ")
            return "$amount off $scope"
        }
}
