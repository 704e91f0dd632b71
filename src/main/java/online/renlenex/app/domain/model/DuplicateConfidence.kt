package online.renlenex.app.domain.model

enum class DuplicateConfidence(val key: String, val label: String) {
    HIGH("HIGH", "Very likely"),
    /**
     * MEDIUM is also the fallback in from(), so renaming or removing it changes what unknown keys
     * resolve to.
     */
    MEDIUM("MEDIUM", "Possible");

    companion object {
        /** Case-insensitive lookup by key; unknown or missing keys fall back to MEDIUM. */
        fun from(key: String?): DuplicateConfidence =
            entries.firstOrNull { it.key.equals(key, ignoreCase = true) } ?: MEDIUM
    }
}
