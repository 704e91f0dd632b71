/*
 * Three filter choices, each carrying the label text shown for it.
 */
package online.renlenex.app.feature.payroll

enum class PayFilter(val label: String) {
    NOT_PAID("Not paid"),
    PAID("Paid"),
    ALL("All"),
}
