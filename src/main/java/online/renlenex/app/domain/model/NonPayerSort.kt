package online.renlenex.app.domain.model

/** Sort modes for the non-paid list. */
enum class NonPayerSort(val key: String, val label: String) {
    /**
     * Each mode pairs a short key with a label, e.g. "due" for Highest due.
     */
    HIGHEST_DUE("due", "Highest due"),
    LONGEST_SILENT("silent", "Longest silent"),
    CLASS("class", "Class"),
    NAME("name", "Name"),
}
