package online.renlenex.app.feature.students.detail

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.LedgerEntry
import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.feature.store.StorePick

/**
 * Sealed, so a `when` over these intents must cover every case, and adding an intent makes such a
 * `when` incomplete until the new case is handled.
 */
sealed interface StudentDetailIntent : UiIntent {
    data object Load : StudentDetailIntent
    data object CollectPaymentClicked : StudentDetailIntent
    /**
     * Carries the raw field text, unparsed, so blank or non-numeric input reaches the handler as
     * typed.
     */
    data class PaymentAmountChanged(val value: String) : StudentDetailIntent
    data class PaymentModeChanged(val mode: PaymentMode) : StudentDetailIntent
    data object PaymentSubmit : StudentDetailIntent
    /**
     * Payment submission is split into PaymentSubmit and this confirm step, each with its own
     * dismiss intent.
     */
    data object PaymentConfirmed : StudentDetailIntent
    data object PaymentConfirmDismissed : StudentDetailIntent
    data object PaymentDismissed : StudentDetailIntent
    data object ReceiptDismissed : StudentDetailIntent
    data object ConcessionClicked : StudentDetailIntent
    /**
     * Raw text as typed, like the other ...Changed string intents; parsing and range checks are
     * left to the handler.
     */
    data class ConcessionAmountChanged(val value: String) : StudentDetailIntent
    data class ConcessionReasonChanged(val value: String) : StudentDetailIntent
    data object ConcessionSubmit : StudentDetailIntent
    data object ConcessionDismissed : StudentDetailIntent
    /** "Bill admission fees" was clicked. */
    data object BillAdmissionFeesClicked : StudentDetailIntent
    data object AdmissionFeesResultDismissed : StudentDetailIntent
    data class SendReceiptSms(val paymentId: Long) : StudentDetailIntent
    /** Print a fee receipt in the given [format]. */
    data class PrintReceipt(val paymentId: Long, val format: ReceiptFormat) : StudentDetailIntent
    /** Print a fee bill for an invoice ledger row. */
    data class PrintBill(val invoiceId: Long) : StudentDetailIntent
    /** Print the pending-dues statement. */
    data object PrintDues : StudentDetailIntent
    /** Print one combined receipt for a family group. */
    data class PrintFamilyReceipt(val groupId: Long, val format: ReceiptFormat) : StudentDetailIntent
    /** Unlink a guardian from this student. */
    data class UnlinkGuardian(val guardianId: Long) : StudentDetailIntent

    // ── Year-end promotion — reverse ──────────────────────────────────────
    /** Open the undo-promotion confirm. */
    data object UndoPromotionClicked : StudentDetailIntent
    data class ResultClicked(val examId: Long) : StudentDetailIntent
    /** Open this student's report card. */
    data object ReportCardClicked : StudentDetailIntent
    /** Confirm undoing the promotion. */
    data object UndoPromotionConfirmed : StudentDetailIntent
    data object UndoPromotionDismissed : StudentDetailIntent

    // ── Discount (concession) management ──────────────────────────────────
    data object AddDiscountClicked : StudentDetailIntent
    data class DiscountLabelChanged(val value: String) : StudentDetailIntent
    data class DiscountKindChanged(val value: DiscountKind) : StudentDetailIntent
    /**
     * The value text is kept apart from DiscountKindChanged, so the kind can change without
     * clearing what was typed.
     */
    data class DiscountValueChanged(val value: String) : StudentDetailIntent
    /** Toggle a fee head in the discount's head selection. */
    data class DiscountHeadToggled(val head: String) : StudentDetailIntent
    data object DiscountSubmit : StudentDetailIntent
    data object DiscountDismissed : StudentDetailIntent
    /**
     * Identified by id alone, so deleting an id with no matching discount carries no other data
     * here.
     */
    data class DeleteDiscount(val id: Long) : StudentDetailIntent

    // ── Services — add/remove a service tier (student) ────────────────────
    data object AddServiceClicked : StudentDetailIntent
    /**
     * Selection is by tier id, while UnassignService below takes an assignment id; the two ids are
     * not interchangeable.
     */
    data class ServiceTierSelected(val tierId: Long) : StudentDetailIntent
    data object ServiceSubmit : StudentDetailIntent
    data object ServiceDismissed : StudentDetailIntent
    data class UnassignService(val assignmentId: Long) : StudentDetailIntent

    // Transport picker and stop-transport confirm.
    data object OpenTransportPicker : StudentDetailIntent
    data object CloseTransportPicker : StudentDetailIntent
    data object StopTransportClicked : StudentDetailIntent
    data object ConfirmStopTransport : StudentDetailIntent
    data object CancelStopTransport : StudentDetailIntent

    // ── Add one-time charge ───────────────────────────────────────────────
    data object AddChargeClicked : StudentDetailIntent
    /** A store item was chosen for the charge. */
    data class ChargeItemSelected(val itemId: Long) : StudentDetailIntent
    data class ChargeNameChanged(val value: String) : StudentDetailIntent
    /**
     * Raw amount text; an empty or malformed value is not rejected at this level.
     */
    data class ChargeAmountChanged(val value: String) : StudentDetailIntent
    data class ChargeNoteChanged(val value: String) : StudentDetailIntent
    data object ChargeSubmit : StudentDetailIntent
    data object ChargeDismissed : StudentDetailIntent
    /**
     * A charge is undone by its String localId, unlike the Long ids used by the other intents.
     */
    data class UndoCharge(val localId: String) : StudentDetailIntent

    /** A store picker opened from here was resolved. */
    data class StorePicked(val pick: StorePick) : StudentDetailIntent

    // ── Messages and invoice cancellation ─────────────────────────────────
    data class ShowMessage(val text: String) : StudentDetailIntent
    /** Open the cancel dialog for a ledger row. */
    data class CancelInvoiceClicked(val entry: LedgerEntry) : StudentDetailIntent
    /**
     * Dismiss and confirm carry no entry; they act on the row chosen by the preceding
     * CancelInvoiceClicked.
     */
    data object CancelInvoiceDismissed : StudentDetailIntent
    data object CancelInvoiceConfirmed : StudentDetailIntent

    // ── Documents and messaging ───────────────────────────────────────────
    data object PrintAdmissionLetter : StudentDetailIntent
    data object PrintIdCard : StudentDetailIntent
    data class PrintCertificate(val certificateId: Long) : StudentDetailIntent
    /** Set the messaging opt-in. */
    data class SetMessagingOptIn(val optIn: Boolean) : StudentDetailIntent

    // ── Claim codes ───────────────────────────────────────────────────────
    /** Issue a claim code for a guardian. */
    data class IssueClaimCode(val guardianId: Long) : StudentDetailIntent
    data object ClaimCodeDismissed : StudentDetailIntent

    // ── Picked document and student photo ─────────────────────────────────
    /** A document was picked. */
    data class DocumentPicked(val docType: String, val bytes: ByteArray, val fileName: String?) : StudentDetailIntent
    /** A student photo was picked. */
    data class PhotoPicked(val bytes: ByteArray) : StudentDetailIntent
}
