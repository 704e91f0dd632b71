/*
 * Turns each salary-run effect collected from a flow into a UI action: a snackbar message, an
 * opened HTML document, a saved CSV file or back navigation.
 */
package online.renlenex.app.feature.payroll

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.platform.saveTextFile

internal class SalaryRunEffectCollector(
    private val snackbar: SnackbarHostState,
    private val onBack: () -> Unit,
) : FlowCollector<SalaryRunEffect> {
    override suspend fun emit(effect: SalaryRunEffect) {
        // A failed CSV save is reported in the snackbar instead of being thrown out of emit.
        // showSnackbar suspends until the snackbar is dismissed, so the next effect waits.
        when (effect) {
            is SalaryRunEffect.Message -> snackbar.showSnackbar(effect.text)
            is SalaryRunEffect.OpenDocument -> openHtmlDocument(effect.fileName, effect.html)
            is SalaryRunEffect.SaveCsv -> runCatching { saveTextFile(effect.fileName, effect.csv) }
                .onFailure { snackbar.showSnackbar("Couldn't save ${effect.fileName}") }
            SalaryRunEffect.Closed -> onBack()
        }
    }
}
