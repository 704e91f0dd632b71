/*
 * Handles one-off payroll home effects collected from a flow.
 */
package online.renlenex.app.feature.payroll

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class PayrollHomeEffectCollector(
    private val onOpenRun: (Long) -> Unit,
    private val snackbar: SnackbarHostState,
) : FlowCollector<PayrollHomeEffect> {
    override suspend fun emit(effect: PayrollHomeEffect) {
            // An OpenRun effect navigates with its run id. showSnackbar suspends until the
            // snackbar is dismissed, so later effects wait behind it.
            when (effect) {
                is PayrollHomeEffect.OpenRun -> onOpenRun(effect.runId)
                is PayrollHomeEffect.Error -> snackbar.showSnackbar(effect.message)
            }
    }
}
