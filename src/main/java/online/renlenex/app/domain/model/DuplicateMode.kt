package online.renlenex.app.domain.model

/** What to do with rows that already exist. */
enum class DuplicateMode(val value: String, val label: String) {
    /**
     * Each value repeats its constant's name, so name and value give the same string.
     */
    SKIP("SKIP", "Skip existing"),
    UPDATE("UPDATE", "Update existing"),
}
