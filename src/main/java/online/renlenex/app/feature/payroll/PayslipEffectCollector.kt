package online.renlenex.app.feature.payroll

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import online.renlenex.app.core.platform.openHtmlDocument

/**
 * Handles [MyPayslipsEffect]s on the payslips screen: documents are opened with
 * the platform document opener, messages are shown in the snackbar.
 */
internal class PayslipEffectCollector(
  private val snackbar: SnackbarHostState,
) : FlowCollector<MyPayslipsEffect> {
  /**
   * showSnackbar suspends until the snackbar is dismissed, so the next effect is not handled
   * before then.
   */
  override suspend fun emit(value: MyPayslipsEffect) {
    when (value) {
      is MyPayslipsEffect.OpenDocument -> openHtmlDocument(value.fileName, value.html)
      is MyPayslipsEffect.Message -> snackbar.showSnackbar(value.text)
    }
  }
}
