package online.renlenex.app.domain.model

/**
 * Discount type. [value] is the wire identifier; unknown values map to null.
 */
enum class DiscountType(val value: String, val label: String) {
    FLAT("FLAT", "Flat (₹)"), PERCENT("PERCENT", "Percentage (%)");

    /**
     * Matches the exact wire string; callers must handle null for missing or unlisted values.
     */
    companion object { fun fromValue(value: String?): DiscountType? = entries.firstOrNull { it.value == value } }
}
