/*
 * Collection frequencies, each pairing a matched value with a display label.
 */
package online.renlenex.app.domain.model

enum class CollectionFrequency(val value: String, val label: String) {
    MONTHLY("MONTHLY", "Monthly"),
    QUARTERLY("QUARTERLY", "Quarterly"),
    HALF_YEARLY("HALF_YEARLY", "Half-yearly"),
    ANNUAL("ANNUAL", "Yearly");

    companion object {
        /**
         * Null or unmatched input returns null.
         */
        fun fromValue(value: String?): CollectionFrequency? =
            entries.find { it.value == value }
    }
}
