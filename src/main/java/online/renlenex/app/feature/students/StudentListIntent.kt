package online.renlenex.app.feature.students

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.feature.store.StorePick

/**
 * Every action on the student list screen is one of these types. Because the interface is sealed,
 * an exhaustive `when` over it stops compiling when a new intent is added until that intent is
 * handled.
 */
sealed interface StudentListIntent : UiIntent {
    data class SearchChanged(val value: String) : StudentListIntent
    data class ClassFilterChanged(val classId: Long?) : StudentListIntent
    /** Status filter; null clears it. */
    data class StatusFilterChanged(val status: String?) : StudentListIntent

    data class SortChanged(val sort: StudentSort) : StudentListIntent
    data class AdmittedFromChanged(val date: String?) : StudentListIntent
    /**
     * A plain Boolean rather than a nullable value, so this filter is always either on or off.
     */
    data class DuesFilterChanged(val duesOnly: Boolean) : StudentListIntent

    data object FiltersOpened : StudentListIntent
    data object FiltersDismissed : StudentListIntent
    data object FiltersCleared : StudentListIntent

    /** Switches the list to new admissions. */
    data object ShowNewAdmissions : StudentListIntent

    /** Requests the absent students. */
    data object AbsentStudentsRequested : StudentListIntent

    /** Closes the absentees sheet. */
    data object AbsentStudentsDismissed : StudentListIntent

    /** Turns fee-collection mode on or off. */
    data class CollectModeSet(val value: Boolean) : StudentListIntent

    /** Shows students who have left but still owe dues. */
    data object ShowLeaversWithDues : StudentListIntent

    /** Fetches the next page. */
    data object LoadMore : StudentListIntent

    /** Fetches this exact page. */
    data class GoToPage(val page: Int) : StudentListIntent

    /** Retries after an error. */
    data object Retry : StudentListIntent

    // ---- Quick collect ---------------------------------------------------

    /** Opens the collect sheet for a row's student. */
    data class CollectClicked(val student: StudentSummary) : StudentListIntent

    /**
     * The amount arrives as raw field text, not a number, so handlers must parse it and cope with
     * empty or malformed input themselves.
     */
    data class PaymentAmountChanged(val value: String) : StudentListIntent
    data class PaymentModeChanged(val mode: PaymentMode) : StudentListIntent

    data object PaymentSubmit : StudentListIntent

    data object PaymentConfirmed : StudentListIntent
    data object PaymentConfirmDismissed : StudentListIntent
    data object PaymentDismissed : StudentListIntent

    data object ReceiptDismissed : StudentListIntent

    /** Prints the receipt of a payment in the given format. */
    data class PrintReceipt(val paymentId: Long, val format: ReceiptFormat) : StudentListIntent

    /** Sends the receipt of a payment by SMS. */
    data class SendReceiptSms(val paymentId: Long) : StudentListIntent

    // ---- Quick charge ----------------------------------------------------

    /** Opens the add-charge sheet. */
    data object AddChargeClicked : StudentListIntent

    /** Selects a charge item by id. */
    data class ChargeItemSelected(val itemId: Long) : StudentListIntent

    /** A store item was picked. */
    data class StorePicked(val pick: StorePick) : StudentListIntent

    data class ChargeNameChanged(val value: String) : StudentListIntent
    /**
     * As with the payment amount, this is unparsed text, so empty or non-numeric input reaches the
     * handler unchanged.
     */
    data class ChargeAmountChanged(val value: String) : StudentListIntent
    data class ChargeNoteChanged(val value: String) : StudentListIntent

    /** Commits the pending charge. */
    data object ChargeSubmit : StudentListIntent

    data object ChargeDismissed : StudentListIntent

    /** Undoes a pending charge by its local id. */
    data class UndoCharge(val localId: String) : StudentListIntent
}
