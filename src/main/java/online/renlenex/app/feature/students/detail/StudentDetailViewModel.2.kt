package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.PendingCharge
import online.renlenex.app.domain.repository.FeeRepository

@OptIn(kotlin.uuid.ExperimentalUuidApi::class)
class StudentDetailViewModel(
    private val studentId: Long,
    private val feeRepository: FeeRepository,
    // Notified when a student's dues change so open student lists refresh.
    private val dataChanges: DataChanges,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>() {

    override fun onIntent(intent: StudentDetailIntent) {
        when (intent) {
            StudentDetailIntent.Load -> load()
            StudentDetailIntent.CollectPaymentClicked -> {
                // Each payment flow starts from an empty form and drops any pending charge-delete
                // prompt.
                setState {
                    it.copy(
                        paymentForm = PaymentForm(),
                        deletingChargeLocalId = null,
                    )
                }
                // Pull the live outstanding figure for the payment sheet.
                refreshOutstanding()
            }
            is StudentDetailIntent.PaymentAmountChanged ->
                setState { s -> s.paymentForm?.let { s.copy(paymentForm = it.copy(amount = intent.value)) } ?: s }
            is StudentDetailIntent.PaymentModeChanged ->
                setState { s -> s.paymentForm?.let { s.copy(paymentForm = it.copy(method = intent.method)) } ?: s }
            StudentDetailIntent.PaymentSubmit -> submitPayment()
            StudentDetailIntent.PaymentConfirmed -> recordPayment()
            is StudentDetailIntent.SendReceiptSms -> sendReceiptSms(intent.paymentId)
            // Leaving the confirm step keeps the entered amount and mode.
            StudentDetailIntent.PaymentConfirmDismissed -> setState { s -> s.copy(paymentForm = s.paymentForm?.copy(confirming = false)) }
            StudentDetailIntent.PaymentDismissed -> setState { it.copy(paymentForm = null) }
            StudentDetailIntent.ReceiptDismissed -> {
                // Dues may have changed once a receipt exists, so open student lists are told to
                // refresh.
                setState { it.copy(receipt = null) }
                // Dues changed — refresh the open student list behind the sheet.
                dataChanges.notifyStudentsChanged()
            }

            StudentDetailIntent.ConcessionClicked -> setState {
                // A concession replaces any open payment form and clears the last saved result.
                it.copy(concessionForm = ConcessionForm(), concessionSaved = null, paymentForm = null)
            }
            is StudentDetailIntent.ConcessionAmountChanged ->
                setState { s -> s.concessionForm?.let { s.copy(concessionForm = it.copy(amount = intent.value)) } ?: s }
            is StudentDetailIntent.ConcessionReasonChanged ->
                setState { s -> s.concessionForm?.let { s.copy(concessionForm = it.copy(reason = intent.value)) } ?: s }
            StudentDetailIntent.ConcessionSubmit -> submitConcession()
            StudentDetailIntent.ConcessionDismissed ->
                setState { it.copy(concessionForm = null, concessionSaved = null) }

            StudentDetailIntent.PrintAdmissionLetter -> printAdmissionLetter()
            StudentDetailIntent.PrintIdCard -> printIdCard()
            is StudentDetailIntent.DocumentPicked -> uploadDocument(intent)
            is StudentDetailIntent.PhotoPicked -> uploadPhoto(intent.bytes)
            is StudentDetailIntent.PrintCertificate -> printCertificate(intent.certificateId)
            is StudentDetailIntent.SetMessagingOptIn -> setMessagingOptIn(intent.optIn)
            is StudentDetailIntent.IssueClaimCode -> issueClaimCode(intent.guardianId)
            StudentDetailIntent.ClaimCodeDismissed -> setState { it.copy(claimCode = null) }
            is StudentDetailIntent.UnlinkGuardian -> unlinkGuardian(intent.guardianId)
            StudentDetailIntent.UndoPromotionClicked -> setState { it.copy(undoPromotion = UndoPromotionUi()) }
            is StudentDetailIntent.ResultClicked -> openMarkSheet(intent.examId)
            StudentDetailIntent.ReportCardClicked ->
                sendEffect(StudentDetailEffect.OpenReportCard(studentId))
            StudentDetailIntent.UndoPromotionDismissed -> setState { it.copy(undoPromotion = null) }
            StudentDetailIntent.UndoPromotionConfirmed -> undoPromotion()

            StudentDetailIntent.BillAdmissionFeesClicked -> billAdmissionFees()
            StudentDetailIntent.AdmissionFeesResultDismissed ->
                setState { it.copy(admissionFeesResult = null) }

            is StudentDetailIntent.CancelInvoiceClicked ->
                setState { it.copy(cancelingInvoiceId = intent.invoiceId) }
            StudentDetailIntent.CancelInvoiceDismissed ->
                setState { it.copy(cancelingInvoiceId = null) }
            StudentDetailIntent.CancelInvoiceConfirmed -> cancelInvoice()

            is StudentDetailIntent.PrintReceipt -> printReceipt(intent.paymentId, intent.format)
            is StudentDetailIntent.PrintBill -> printBill(intent.invoiceId)
            StudentDetailIntent.PrintDues -> printDues()
            is StudentDetailIntent.PrintFamilyReceipt -> printFamilyReceipt(intent.groupId, intent.format)

            StudentDetailIntent.AddDiscountClicked -> openDiscountForm()
            is StudentDetailIntent.DiscountLabelChanged -> setState { s ->
                s.discountForm?.let { s.copy(discountForm = it.copy(label = intent.value)) } ?: s
            }
            is StudentDetailIntent.DiscountKindChanged -> setState { s ->
                s.discountForm?.let { s.copy(discountForm = it.copy(isPercent = intent.isPercent)) } ?: s
            }
            is StudentDetailIntent.DiscountValueChanged -> setState { s ->
                s.discountForm?.let { s.copy(discountForm = it.copy(value = intent.value)) } ?: s
            }
            is StudentDetailIntent.DiscountHeadToggled -> setState { s ->
                s.discountForm?.let {
                    // Toggling flips membership: a selected head is removed, and an unselected one
                    // is added.
                    val toggled = if (intent.headId in it.headIds) it.headIds - intent.headId else it.headIds + intent.headId
                    s.copy(discountForm = it.copy(headIds = toggled))
                } ?: s
            }
            StudentDetailIntent.DiscountSubmit -> submitDiscount()
            StudentDetailIntent.DiscountDismissed -> setState { it.copy(discountForm = null) }
            is StudentDetailIntent.DeleteDiscount -> deleteDiscount(intent.id)

            StudentDetailIntent.AddServiceClicked -> openServiceForm()
            is StudentDetailIntent.ServiceTierSelected -> setState { s ->
                s.serviceForm?.let {
                    // A new tier clears the variant, so a variant picked under the previous tier
                    // is never carried over.
                    s.copy(serviceForm = it.copy(
                        selectedTierId = intent.tierId,
                        selectedVariantId = null,
                    ))
                } ?: s
            }
            StudentDetailIntent.ServiceSubmit -> submitService()
            StudentDetailIntent.ServiceDismissed -> setState { it.copy(serviceForm = null) }
            is StudentDetailIntent.UnassignService -> unassignService(intent.assignmentId)

            StudentDetailIntent.OpenTransportPicker ->
                setState { it.copy(transportPickerOpen = true) }
            StudentDetailIntent.CloseTransportPicker ->
                setState { it.copy(transportPickerOpen = false) }
            StudentDetailIntent.StopTransportClicked ->
                setState { it.copy(stoppingTransport = true) }
            StudentDetailIntent.CancelStopTransport ->
                setState { it.copy(stoppingTransport = false) }
            StudentDetailIntent.ConfirmStopTransport -> stopTransport()

            StudentDetailIntent.AddChargeClicked -> openChargeForm()
            is StudentDetailIntent.ChargeItemSelected -> selectChargeItem(intent.itemId)
            is StudentDetailIntent.ChargeNameChanged -> setState { s ->
                s.chargeForm?.let { s.copy(chargeForm = it.copy(name = intent.value, selectedItemId = -1L, error = null)) } ?: s
            }
            is StudentDetailIntent.ChargeAmountChanged -> setState { s ->
                s.chargeForm?.let { s.copy(chargeForm = it.copy(amount = intent.value, error = null)) } ?: s
            }
            is StudentDetailIntent.ChargeNoteChanged -> setState { s ->
                s.chargeForm?.let { s.copy(chargeForm = it.copy(note = intent.value)) } ?: s
            }
            StudentDetailIntent.ChargeSubmit -> submitCharge()
            StudentDetailIntent.ChargeDismissed -> setState { it.copy(chargeForm = null) }
            is StudentDetailIntent.UndoCharge -> undoCharge(intent.localId)
            is StudentDetailIntent.StorePicked -> addStorePick(intent.pick)
            is StudentDetailIntent.ShowMessage -> {
                // Besides showing the text, the fee data is reloaded.
                sendEffect(StudentDetailEffect.Message(intent.text))
                reloadFees()
            }
        }
    }

    // ───────── charges ─────────

    // Open the charge form and load the campus item catalog for the picker.
    private fun openChargeForm() {
        // Opening the charge form closes any payment form. In this class, the queued path in
        // submitCharge is therefore reached only when payment is opened after the charge form.
        setState { it.copy(chargeForm = ChargeForm(), paymentForm = null) }
        viewModelScope.launch {
            // Results land through s.chargeForm?.copy, so a form dismissed while loading stays
            // closed. On failure only the loading flag drops, and the catalog is left as it was.
            when (val result = feeRepository.chargeItems(campusId(), true)) {
                is AppResult.Success -> setState { s ->
                    s.copy(chargeForm = s.chargeForm?.copy(catalog = result.data, catalogLoading = false))
                }
                is AppResult.Failure -> setState { s -> s.copy(chargeForm = s.chargeForm?.copy(catalogLoading = false)) }
            }
        }
    }

    private fun selectChargeItem(itemId: Long) {
        val form = currentState.chargeForm ?: return
        // A negative id clears only the catalog link. Name and amount stay as typed, and -1L is
        // the same "no item" value that editing the name sets.
        if (itemId < 0L) {
            setState { s -> s.copy(chargeForm = form.copy(selectedItemId = -1L)) }
            return
        }
        // An id not in the loaded catalog is ignored. This also covers a pick made before the
        // catalog arrives.
        val item = form.catalog.firstOrNull { it.id == itemId } ?: return
        // A catalog amount fills the field only when it is blank, so a typed amount is never
        // overwritten. If both are blank, the field stays blank.
        setState { s ->
            s.copy(
                chargeForm = form.copy(
                    selectedItemId = itemId,
                    name = item.name,
                    amount = if (form.amount.isBlank()) item.amount.ifBlank { form.amount } else form.amount,
                    error = null,
                ),
            )
        }
    }

    // Post the charge, or leave it pending if a payment flow is open.
    private fun submitCharge() {
        val form = currentState.chargeForm ?: return
        // Blocks a second post while one is in flight.
        if (form.isSubmitting) return
        val name = form.name.trim()
        val amount = form.amount.trim()
        // Checks run in order and only the first error is shown. A blank name wins over a bad
        // amount.
        val error = when {
            name.isBlank() -> "Pick an item or enter a name"
            !amount.isPositiveAmount() -> "Enter a valid amount, e.g. 800"
            else -> null
        }
        if (error != null) {
            setState { s -> s.copy(chargeForm = form.copy(error = error)) }
            return
        }
        // A blank or whitespace-only note is sent as null.
        val note = form.note.trim().ifBlank { null }
        // A payment flow is open → queue the line with the payment.
        if (currentState.paymentForm != null) {
            // Each queued line gets a fresh random clientId, so two identical lines stay distinct
            // in the pending list.
            val pending = PendingCharge(
                clientId = Uuid.random().toString(),
                studentId = studentId,
                itemId = form.selectedItemId,
                name = name,
                amount = amount,
                note = note,
            )
            setState { s -> s.copy(chargeForm = null, pendingCharges = s.pendingCharges + pending) }
            return
        }
        postCharge(form, NewChargeLine(itemId = form.selectedItemId, name = name, amount = amount, note = note))
    }
}
