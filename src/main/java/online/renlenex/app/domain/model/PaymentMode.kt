package online.renlenex.app.domain.model

/**
 * A fee payment's method. [value] is the stored mode string; [label] is what the UI shows.
 */
enum class PaymentMode(val value: String, val label: String) {
    /**
     * Values are stored strings, while labels are display text only.
     */
    CASH("CASH", "Cash"),
    UPI("UPI", "UPI"),
    CARD("CARD", "Card"),
    BANK("BANK", "Bank transfer"),
    ;
}
