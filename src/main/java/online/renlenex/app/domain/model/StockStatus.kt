package online.renlenex.app.domain.model

/** Stock status of an item. */
enum class StockStatus {
    OK,
    LOW,
    OUT,
    NEGATIVE,
    ;

    /**
     * Matching is exact and case-sensitive, so "low" parses as OK.
     */
    companion object {
        /** Parses by name; unknown or null → [OK]. */
        fun of(raw: String?): StockStatus = entries.firstOrNull { it.name == raw } ?: OK
    }
}
