package online.renlenex.app.domain.model

/**
 * Percent vs flat discount. Unknown values fall back to PERCENT.
 */
enum class DiscountKind(val value: String, val label: String) {
    PERCENT("PERCENT", "Percentage (%)"),
    FLAT("FLAT", "Flat (₹)");

    companion object {
        /**
         * Matches the exact wire string, so null or any unlisted value yields PERCENT.
         */
        fun fromValue(value: String?): DiscountKind =
            entries.firstOrNull { it.value == value } ?: PERCENT
    }
}
