package online.renlenex.app.domain.model

/** Format for rule text; [fromValue] falls back to [PLAIN] for unknown values. */
enum class RulesFormat(val value: String, val label: String) {
    PLAIN("PLAIN", "Plain Text"),
    BULLETED("BULLETED", "Bullet Points"),
    NUMBERED("NUMBERED", "Numbered List");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "plain" or null also yields PLAIN.
         */
        fun fromValue(value: String?): RulesFormat =
            entries.firstOrNull { it.value == value } ?: PLAIN
    }
}
