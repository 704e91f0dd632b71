package online.renlenex.app.domain.model

/**
 * Why a student is unreachable.
 *
 * `OPTED_OUT` is the only non-fixable reason: the parent has opted out of
 * messages, and no admin data-entry can clear that.
 */
enum class UnreachableReason(val key: String, val label: String) {
    /**
     * Also the fallback for unknown keys in fromKey, so an unrecognized key counts as fixable.
     */
    NO_PHONE("NO_PHONE", "No guardian phone number"),
    NO_GUARDIAN("NO_GUARDIAN", "No primary guardian on record"),
    OPTED_OUT("OPTED_OUT", "Parent opted out of messages"),
    ;

    /** Whether fixing the gap clears the queue — i.e. everything but opt-out. */
    val isFixable: Boolean get() = this != OPTED_OUT

    /**
     * Lookup matches the key string, not the enum name; the two happen to be equal now.
     */
    companion object {
        /**
         * Tolerant of an unknown key: defaults to [NO_PHONE] rather than
         * failing.
         */
        fun fromKey(key: String): UnreachableReason =
            entries.firstOrNull { it.key == key } ?: NO_PHONE
    }
}
