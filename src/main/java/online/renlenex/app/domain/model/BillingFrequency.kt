/*
 * Billing frequencies, each pairing a stored value with a display label.
 */
package online.renlenex.app.domain.model

enum class BillingFrequency(val value: String, val label: String) {
    ONE_TIME("ONE_TIME", "One-time"),
    MONTHLY("MONTHLY", "Monthly"),
    QUARTERLY("QUARTERLY", "Quarterly"),
    TERM("TERM", "Per term"),
    HALF_YEARLY("HALF_YEARLY", "Half-yearly"),
    ANNUAL("ANNUAL", "Annual");

    companion object {
        /**
         * Any unknown value, including a different case such as "monthly", falls back to MONTHLY
         * instead of throwing.
         */
        fun fromValue(value: String): BillingFrequency =
            entries.firstOrNull { it.value == value } ?: MONTHLY
    }
}
