package online.renlenex.app.feature.homework

/** The due-date choice for homework. */
enum class DueChoice(val label: String) {
    /**
     * NONE leaves the homework without a due date.
     */
    NONE("No date"),
    TOMORROW("Tomorrow"),
    DATE("Pick a date"),
}
