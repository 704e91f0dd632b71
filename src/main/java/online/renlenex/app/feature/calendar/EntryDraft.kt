package online.renlenex.app.feature.calendar

/** Form draft for adding or editing a calendar entry. */
data class EntryDraft(
    val id: Long? = null,
    val name: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val multiDay: Boolean = false,
    val kind: String = "CLOSED",
) {
    val isNew: Boolean get() = id == null
    /**
     * Null unless multi-day with an end set; otherwise a leftover end date is ignored.
     */
    val effectiveEnd: String? get() = if (multiDay && endDate.isNotBlank()) endDate else null
}
