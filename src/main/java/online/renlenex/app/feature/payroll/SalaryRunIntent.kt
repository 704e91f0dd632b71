/*
 * Defines the full set of payroll-run actions as one sealed UiIntent hierarchy. Data objects carry
 * no payload and data classes carry ids, text or picked values, so a when over SalaryRunIntent can
 * be checked as exhaustive by the compiler.
 */
package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.SalaryKind
import online.renlenex.app.domain.model.SalaryPaymentMode

sealed interface SalaryRunIntent : UiIntent {
    data object Refresh : SalaryRunIntent
    data class SetFilter(val filter: PayFilter) : SalaryRunIntent

    // editing
    data class OpenLine(val lineId: Long) : SalaryRunIntent
    data object CloseLine : SalaryRunIntent
    data class StepLop(val delta: Double) : SalaryRunIntent
    data object ResetLop : SalaryRunIntent
    data object ToggleExcluded : SalaryRunIntent
    data class NewItemKind(val kind: SalaryKind) : SalaryRunIntent
    data class NewItemName(val value: String) : SalaryRunIntent
    /**
     * The amount stays raw text here and is not parsed into a number.
     */
    data class NewItemAmount(val value: String) : SalaryRunIntent
    data object AddItem : SalaryRunIntent
    /**
     * Refers to the item by its list position, not by an id.
     */
    data class RemoveItem(val index: Int) : SalaryRunIntent
    data object SaveLine : SalaryRunIntent

    // header actions
    data object RefreshFromAttendance : SalaryRunIntent
    /**
     * Each Ask intent has a matching Confirm intent, and CancelDialog is one cancel shared by all
     * three pairs.
     */
    data object AskFinalize : SalaryRunIntent
    data object ConfirmFinalize : SalaryRunIntent
    data object AskReopen : SalaryRunIntent
    data object ConfirmReopen : SalaryRunIntent
    data object AskDelete : SalaryRunIntent
    data object ConfirmDelete : SalaryRunIntent
    data object CancelDialog : SalaryRunIntent

    // pay
    data class OpenPayment(val lineId: Long?) : SalaryRunIntent
    data object ClosePayment : SalaryRunIntent
    data class TogglePayLine(val lineId: Long) : SalaryRunIntent
    data class PayDate(val iso: String) : SalaryRunIntent
    data class PayMode(val mode: SalaryPaymentMode) : SalaryRunIntent
    data class PayReference(val value: String) : SalaryRunIntent
    data object ConfirmPayment : SalaryRunIntent
    data class UndoPayment(val lineId: Long) : SalaryRunIntent

    // exports
    data class PrintPayslips(val lineIds: List<Long>?) : SalaryRunIntent
    data object PrintRegister : SalaryRunIntent
    data object BankList : SalaryRunIntent
}
