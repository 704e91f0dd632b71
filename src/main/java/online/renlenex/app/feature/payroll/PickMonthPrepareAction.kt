/*
 * Each invocation sends onIntent a Prepare intent carrying m.
 */
package online.renlenex.app.feature.payroll

internal class PickMonthPrepareAction(
    private val onIntent: (PayrollHomeIntent) -> Unit,
    private val m: String,
) : () -> Unit {
    override fun invoke() {
        onIntent(PayrollHomeIntent.Prepare(m))
    }
}
