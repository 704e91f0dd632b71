package online.renlenex.app.domain.model

/**
 * parse matches names exactly, so renaming an entry makes stored values fall back to UNBILLED.
 */
enum class SubscriptionStatus {
    UNBILLED, ACTIVE, GRACE, READ_ONLY, SUSPENDED, CANCELLED;

    /** View-only states. */
    val isReadOnly: Boolean get() = this == READ_ONLY || this == SUSPENDED

    companion object {
        /** Falls back to [UNBILLED] when [raw] names no status. */
        fun parse(raw: String): SubscriptionStatus =
            entries.firstOrNull { it.name == raw } ?: UNBILLED
    }
}
