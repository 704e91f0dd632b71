package online.renlenex.app.domain.model

/** When/for whom a fee is billed. */
enum class BillingRule(val value: String, val label: String, val description: String) {
    /**
     * Every rule other than EVERY_CYCLE counts as isOnce, including any added later.
     */
    EVERY_CYCLE("EVERY_CYCLE", "Recurring", "Billed every cycle"),
    ON_ADMISSION("ON_ADMISSION", "On admission", "Charged when a student is admitted"),
    ONE_TIME_CHARGE("ONE_TIME_CHARGE", "One-time charge", "Charged once to every student in the class");

    /** True for rules that are charged once rather than every cycle. */
    val isOnce: Boolean get() = this != EVERY_CYCLE

    companion object {
        /**
         * Unknown values fall back to EVERY_CYCLE, and matching is exact.
         */
        fun fromValue(value: String): BillingRule =
            entries.firstOrNull { it.value == value } ?: EVERY_CYCLE
    }
}
