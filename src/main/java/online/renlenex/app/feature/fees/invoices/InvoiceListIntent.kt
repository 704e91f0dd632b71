package online.renlenex.app.feature.fees.invoices

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.InvoiceStatus

/**
 * Sealed, so every intent is declared in this file and a `when` over it can cover all cases
 * without an else branch.
 */
sealed interface InvoiceListIntent : UiIntent {
    /**
     * Each filter is its own intent with one nullable value, so changing one filter carries no
     * value for the others.
     */
    data class FilterByClass(val classId: Long?) : InvoiceListIntent
    data class FilterByPeriod(val period: String?) : InvoiceListIntent
    data class FilterByStatus(val status: InvoiceStatus?) : InvoiceListIntent
    /**
     * Being a data object, every Refresh is the same instance and compares equal.
     */
    data object Refresh : InvoiceListIntent
    /** Print one invoice. */
    data class Print(val invoiceId: Long) : InvoiceListIntent
    /** Print the consolidated dues for one student. */
    data class PrintDues(val studentId: Long) : InvoiceListIntent
    /**
     * Print the invoices of the selected class.
     *
     * Carries no classId; the class comes from the current selection.
     */
    data object PrintClass : InvoiceListIntent
    /**
     * Print the consolidated dues for the selected class.
     *
     * Like [PrintClass] it carries no classId.
     */
    data object PrintClassDues : InvoiceListIntent

    // --- run withdraw ---------------------------------------------------------

    /** Start withdrawing the current run; opens the reason dialog. */
    data object WithdrawRun : InvoiceListIntent

    /** The reason input changed. */
    data class WithdrawReasonChanged(val reason: String) : InvoiceListIntent

    /** Reason dialog dismissed without withdrawing. */
    data object WithdrawDismissed : InvoiceListIntent

    /** Withdraw the run with the current reason. */
    data object WithdrawConfirmed : InvoiceListIntent

}
