package online.renlenex.app.domain.model

/** The receipt layout; [value] is its string form. */
enum class ReceiptFormat(val value: String) {
    /**
     * The string form is lowercase, unlike the constant name.
     */
    A4("a4"),
    THERMAL("thermal"),
}
