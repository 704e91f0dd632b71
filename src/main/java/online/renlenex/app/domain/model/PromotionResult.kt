package online.renlenex.app.domain.model

/** The outcome assigned to a student during promotion. */
enum class PromotionResult(val value: String, val label: String) {
    PROMOTED("PROMOTED", "Promote"),
    RETAINED("RETAINED", "Retain"),
    PASSED_OUT("PASSED_OUT", "Pass out");

    companion object {
        /**
         * Unmatched values fall back to PROMOTED instead of failing; matching is case-sensitive.
         */
        fun from(value: String): PromotionResult =
            entries.firstOrNull { it.value == value } ?: PROMOTED
    }
}
