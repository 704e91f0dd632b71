/*
 * One-off payroll home events: open the run with an id, or show an error.
 */
package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiEffect

sealed interface PayrollHomeEffect : UiEffect {
    data class OpenRun(val runId: Long) : PayrollHomeEffect
    data class Error(val message: String) : PayrollHomeEffect
}
