package online.renlenex.app.feature.students.detail

import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StudentDetail

// Private state reducers that the view model passes to setState. Each one returns a
// copy of the current StudentDetailState with the fields for its event changed.
class StudentDetailViewModel : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(
    initialState = StudentDetailState(),
) {
    // ── Reducer helpers ──────────────────────────────────────────────────────

    private fun openServiceFormReducer(state: StudentDetailState): StudentDetailState =
        state.copy(serviceForm = ServiceForm(visible = true))

    /**
     * Keeps the user's input and only sets the error, so the form stays open for another try.
     */
    private fun submitServiceMissingOptionReducer(
        state: StudentDetailState,
        form: ServiceForm,
    ): StudentDetailState =
        state.copy(serviceForm = form.copy(error = "Pick a service option"))

    private fun submitServiceReducer(state: StudentDetailState, form: ServiceForm): StudentDetailState =
        state.copy(serviceForm = form.copy(submitting = true, error = null))

    /**
     * Replaces any earlier discount form with a fresh one, dropping old input and errors.
     */
    private fun openDiscountFormReducer(state: StudentDetailState): StudentDetailState =
        state.copy(discountForm = DiscountForm())

    /**
     * Both errors are overwritten, so a null argument clears that field's earlier message.
     */
    private fun submitDiscountInvalidReducer(
        state: StudentDetailState,
        form: DiscountForm,
        labelError: String?,
        valueError: String?,
    ): StudentDetailState =
        state.copy(discountForm = form.copy(labelError = labelError, valueError = valueError))

    private fun submitDiscountReducer(state: StudentDetailState, form: DiscountForm): StudentDetailState =
        state.copy(discountForm = form.copy(submitting = true, error = null))

    private fun cancelInvoiceReducer(state: StudentDetailState): StudentDetailState =
        state.copy(actionError = null, cancellingInvoice = true)

    private fun billAdmissionFeesReducer(state: StudentDetailState): StudentDetailState =
        state.copy(actionError = null, billingAdmissionFees = true, admissionFeesError = null)

    private fun openMarkSheetReducer(state: StudentDetailState, examId: Long): StudentDetailState =
        state.copy(markSheetExamId = examId)

    /**
     * Hides the confirm prompt and marks the undo as running in one copy, so the prompt can't show
     * during the undo.
     */
    private fun undoPromotionReducer(state: StudentDetailState): StudentDetailState =
        state.copy(error = null, showUndoPromotionConfirm = false, undoingPromotion = true)

    private fun setMessagingOptInReducer(state: StudentDetailState): StudentDetailState =
        state.copy(updatingMessagingOptIn = true, messagingOptInError = null)

    private fun stopTransportReducer(state: StudentDetailState): StudentDetailState =
        state.copy(stoppingTransport = true)

    /**
     * Adds this type to the uploads already in progress rather than replacing them.
     */
    private fun uploadDocumentReducer(state: StudentDetailState, type: String): StudentDetailState =
        state.copy(uploadingDocs = state.uploadingDocs + type)

    private fun uploadPhotoReducer(state: StudentDetailState): StudentDetailState =
        state.copy(uploadingPhoto = true)

    /**
     * Only swaps in the new detail; loading flags and errors stay as they are.
     */
    private fun refreshDetailReducer(
        state: StudentDetailState,
        result: AppResult.Success<StudentDetail>,
    ): StudentDetailState =
        state.copy(detail = result.data)

    private fun loadReducer(state: StudentDetailState): StudentDetailState =
        state.copy(isLoading = true, error = null, actionError = null)

    private fun submitPaymentInvalidReducer(
        state: StudentDetailState,
        form: PaymentForm,
        amountError: String?,
    ): StudentDetailState =
        state.copy(paymentForm = form.copy(amountError = amountError))

    /**
     * First step of payment: the form shows confirmation, and nothing is recorded yet.
     */
    private fun submitPaymentReducer(state: StudentDetailState, form: PaymentForm): StudentDetailState =
        state.copy(paymentForm = form.copy(confirming = true))

    /**
     * Clears confirming while setting submitting, so these reducers never leave both true.
     */
    private fun recordPaymentReducer(state: StudentDetailState, form: PaymentForm): StudentDetailState =
        state.copy(paymentForm = form.copy(confirming = false, submitting = true, error = null))

    /**
     * Resets receiptSmsSent so an earlier success isn't shown while this send runs.
     */
    private fun sendReceiptSmsReducer(state: StudentDetailState): StudentDetailState =
        state.copy(sendingReceiptSms = true, receiptSmsError = null, receiptSmsSent = false)

    private fun submitConcessionInvalidReducer(
        state: StudentDetailState,
        form: ConcessionForm,
        amountError: String?,
    ): StudentDetailState =
        state.copy(concessionForm = form.copy(amountError = amountError))

    private fun submitConcessionReducer(state: StudentDetailState, form: ConcessionForm): StudentDetailState =
        state.copy(concessionForm = form.copy(submitting = true, error = null))

    /**
     * Replaces any previously issued code.
     */
    private fun issueClaimCodeReducer(state: StudentDetailState, name: String): StudentDetailState =
        state.copy(issuedClaimCode = IssuedClaimCode(name))
}
