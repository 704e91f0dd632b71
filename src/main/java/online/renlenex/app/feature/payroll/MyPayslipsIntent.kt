/*
 * User actions on the payslips screen: reload the list, or open one given payslip.
 */
package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.MyPayslip

sealed interface MyPayslipsIntent : UiIntent {
  data object Refresh : MyPayslipsIntent

  data class Open(val payslip: MyPayslip) : MyPayslipsIntent
}
