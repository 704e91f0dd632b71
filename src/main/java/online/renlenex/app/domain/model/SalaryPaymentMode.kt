/*
 * Modes of a recorded salary payment, each carrying a human-readable label.
 */
package online.renlenex.app.domain.model

enum class SalaryPaymentMode(val label: String) {
    BANK("Bank transfer"), CASH("Cash"), UPI("UPI"), CHEQUE("Cheque")
}
