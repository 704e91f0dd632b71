package online.renlenex.app.domain.model

/** Where a salary-sheet item came from. */
enum class SalaryItemSource {
    /** From the salary structure. */
    STRUCTURE,
    /** Loss of pay. */
    LOP,
    /** Added manually. */
    MANUAL,
}
