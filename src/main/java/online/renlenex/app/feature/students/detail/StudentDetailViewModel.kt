/*
 * Drives the student detail screen. A single onIntent dispatcher turns UI intents into immutable
 * StudentDetailState copies through setState, and into one-shot StudentDetailEffect events through
 * sendEffect. Private methods launch repository calls on viewModelScope and fold each AppResult
 * back into state. load() starts six reads at once, publishes the student detail first and stops
 * there if it fails; otherwise it fills classes, discounts, services, transport, attendance, exam
 * results and the fee balance and ledger. The payment, concession, charge, discount and service
 * sheets live in state as nullable form objects, and in-flight flags reject repeat taps. After a
 * successful write the code refreshes fees or the detail and calls DataChanges so other screens
 * reload, while the DataChanges flows collected in init reload this screen in turn.
 */
package online.renlenex.app.feature.students.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.NewConcession
import online.renlenex.app.domain.model.NewPayment
import online.renlenex.app.domain.model.PendingCharge
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.model.StudentDetail
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.ParentRepository
import online.renlenex.app.domain.repository.PromotionRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.TransportRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.feature.attendance.monthToDateWindow
import online.renlenex.app.feature.messaging.reachedNobody
import online.renlenex.app.feature.messaging.summarize
import online.renlenex.app.feature.store.StorePick

/**
 * Student detail screen. Loads the student on start and reloads when shared student,
 * certificate or transport data changes.
 */
class StudentDetailViewModel(
    studentId: Long,
    internal val studentRepository: StudentRepository,
    internal val feeRepository: FeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    internal val dataChanges: DataChanges,
    private val notificationRepository: NotificationRepository,
    private val promotionRepository: PromotionRepository,
    private val attendanceRepository: AttendanceRepository,
    private val certificateRepository: CertificateRepository,
    private val parentRepository: ParentRepository,
    private val idCardRepository: IdCardRepository,
    private val examRepository: ExamRepository,
    private val transportRepository: TransportRepository,
    internal val uploadRepository: UploadRepository,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(StudentDetailState()) {
    /**
     * Fixed for the life of the view model. The student-scoped fee, student, transport, exam and
     * notification calls below all pass this id, while catalog, receipt, invoice and claim-code
     * calls use their own ids.
     */
    internal val studentId: Long = studentId

    /**
     * Kotlin runs init blocks and property initializers in declaration order. This block therefore
     * dispatches Load before the second init block near the end of the class writes the permission
     * flags into state.
     */
    init {
        setState { copy(isLoading = true, errorMessage = null) }
        onIntent(StudentDetailIntent.Load)
        // Refetch the detail when another screen changes shared student data.
        viewModelScope.launch {
            // Each collect suspends for as long as viewModelScope lives, which is why every flow
            // gets its own launch: a single coroutine would never get past its first collect.
            dataChanges.studentsChanged.collect(LoadIntentCollector(this@StudentDetailViewModel))
        }
        viewModelScope.launch {
            dataChanges.certificatesChanged.collect(LoadIntentCollector(this@StudentDetailViewModel))
        }
        viewModelScope.launch {
            // Transport changes go to a separate collector rather than the one used for student
            // and certificate changes, so they are handled apart from a full Load.
            dataChanges.transportChanged.collect(TransportReloadCollector(this@StudentDetailViewModel))
        }
    }

    private companion object {
        const val CERTIFICATE_LIMIT = 50
    }

    /**
     * Simple field edits and dialog toggles are handled inline as state copies, and anything that
     * calls a repository goes to a private method. Field edits use `form?.let { ... } ?: s`, so an
     * edit that arrives after its sheet has closed leaves state unchanged instead of recreating
     * the sheet.
     */
    override fun onIntent(intent: StudentDetailIntent) {
        when (intent) {
            StudentDetailIntent.Load -> load()
            // A random idempotency key is created each time the sheet opens and is stored on the
            // form, so every submit from that one sheet carries the same key and a newly opened
            // sheet gets a new one. The outstanding starts from the cached balance and is replaced
            // when refreshOutstanding returns the live figure.
            StudentDetailIntent.CollectPaymentClicked -> {
                setState {
                    it.copy(
                        paymentForm = PaymentForm(idempotencyKey = Uuid.random().toString(), outstanding = it.balance?.balance),
                    )
                }
                // Pull the live outstanding figure for the payment sheet.
                refreshOutstanding()
            }
            is StudentDetailIntent.PaymentAmountChanged ->
                setState { s -> s.paymentForm?.let { s.copy(paymentForm = it.copy(amount = intent.value)) } ?: s }
            is StudentDetailIntent.PaymentModeChanged ->
                setState { s -> s.paymentForm?.let { s.copy(paymentForm = it.copy(mode = intent.mode)) } ?: s }
            // PaymentSubmit validates the amount and may stop at the advance confirmation.
            // PaymentConfirmed is the answer to that prompt and goes straight to recordPayment
            // without repeating the advance check.
            StudentDetailIntent.PaymentSubmit -> submitPayment()
            StudentDetailIntent.PaymentConfirmed -> recordPayment()
            is StudentDetailIntent.SendReceiptSms -> sendReceiptSms(intent.paymentId)
            // Backing out of the advance prompt keeps the open form and the typed amount; only
            // awaitingConfirm is cleared.
            StudentDetailIntent.PaymentConfirmDismissed -> setState { s -> s.copy(paymentForm = s.paymentForm?.copy(awaitingConfirm = false)) }
            StudentDetailIntent.PaymentDismissed -> setState { it.copy(paymentForm = null) }
            // The SMS outcome is cleared together with the receipt, so the next receipt opens
            // without a stale send result.
            StudentDetailIntent.ReceiptDismissed -> {
                setState { it.copy(receipt = null, receiptSmsResult = null, receiptSmsFailed = false) }
                // Dues changed — refresh the open student list behind the sheet.
                dataChanges.notifyStudentsChanged()
            }

            // Opening the concession sheet closes any open payment sheet, so the two are never
            // open together from this path. Draft charges queued on that payment form are dropped
            // along with it.
            StudentDetailIntent.ConcessionClicked -> setState {
                it.copy(concessionForm = ConcessionForm(), paymentForm = null)
            }
            is StudentDetailIntent.ConcessionAmountChanged ->
                setState { s -> s.concessionForm?.let { s.copy(concessionForm = it.copy(amount = intent.value)) } ?: s }
            is StudentDetailIntent.ConcessionReasonChanged ->
                setState { s -> s.concessionForm?.let { s.copy(concessionForm = it.copy(reason = intent.value)) } ?: s }
            StudentDetailIntent.ConcessionSubmit -> submitConcession()
            StudentDetailIntent.ConcessionDismissed ->
                setState { it.copy(concessionForm = null) }

            StudentDetailIntent.PrintAdmissionLetter -> printAdmissionLetter()
            StudentDetailIntent.PrintIdCard -> printIdCard()
            is StudentDetailIntent.DocumentPicked -> uploadDocument(intent)
            is StudentDetailIntent.PhotoPicked -> uploadPhoto(intent.bytes)
            is StudentDetailIntent.PrintCertificate -> printCertificate(intent.certificateId)
            is StudentDetailIntent.SetMessagingOptIn -> setMessagingOptIn(intent.optIn)
            is StudentDetailIntent.IssueClaimCode -> issueClaimCode(intent.guardianId)
            // Dismissing clears the whole dialog state, including any code or error already shown.
            StudentDetailIntent.ClaimCodeDismissed -> setState { it.copy(issuedClaimCode = null) }
            is StudentDetailIntent.UnlinkGuardian -> unlinkGuardian(intent.guardianId)
            // This only raises the confirmation dialog; the rollback itself runs on
            // UndoPromotionConfirmed.
            StudentDetailIntent.UndoPromotionClicked -> setState { it.copy(confirmUndoPromotion = true) }
            is StudentDetailIntent.ResultClicked -> openMarkSheet(intent.examId)
            // No request is made here; opening the report card is left to the UI through an effect
            // that carries only the student id.
            StudentDetailIntent.ReportCardClicked ->
                sendEffect(StudentDetailEffect.OpenReportCard(studentId))
            StudentDetailIntent.UndoPromotionDismissed -> setState { it.copy(confirmUndoPromotion = false) }
            StudentDetailIntent.UndoPromotionConfirmed -> undoPromotion()

            StudentDetailIntent.BillAdmissionFeesClicked -> billAdmissionFees()
            StudentDetailIntent.AdmissionFeesResultDismissed ->
                setState { it.copy(admissionFeesResult = null) }

            is StudentDetailIntent.CancelInvoiceClicked ->
                setState { it.copy(pendingCancel = intent.entry) }
            // Dismissing forgets the chosen ledger entry. CancelInvoiceConfirmed reads that entry
            // back from pendingCancel, so confirming after a dismiss does nothing.
            StudentDetailIntent.CancelInvoiceDismissed ->
                setState { it.copy(pendingCancel = null) }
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
                s.discountForm?.let { s.copy(discountForm = it.copy(kind = intent.value)) } ?: s
            }
            is StudentDetailIntent.DiscountValueChanged -> setState { s ->
                s.discountForm?.let { s.copy(discountForm = it.copy(value = intent.value)) } ?: s
            }
            is StudentDetailIntent.DiscountHeadToggled -> setState { s ->
                s.discountForm?.let {
                    // Membership decides between removing and adding, which keeps each head at
                    // most once. Example: with {Tuition}, toggling Tuition gives {} and toggling
                    // Transport gives {Tuition, Transport}.
                    val toggled = if (intent.head in it.headNames) it.headNames - intent.head else it.headNames + intent.head
                    s.copy(discountForm = it.copy(headNames = toggled))
                } ?: s
            }
            StudentDetailIntent.DiscountSubmit -> submitDiscount()
            StudentDetailIntent.DiscountDismissed -> setState { it.copy(discountForm = null) }
            is StudentDetailIntent.DeleteDiscount -> deleteDiscount(intent.id)

            StudentDetailIntent.AddServiceClicked -> openServiceForm()
            is StudentDetailIntent.ServiceTierSelected -> setState { s ->
                s.serviceForm?.let {
                    // Picking a tier only records its id; the missing-tier check and the assign
                    // call happen in submitService.
                    s.copy(serviceForm = it.copy(
                        selectedTierId = intent.tierId,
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
            // Stopping transport takes two steps: this flag shows the confirmation, and
            // ConfirmStopTransport runs the unassign.
            StudentDetailIntent.StopTransportClicked ->
                setState { it.copy(confirmStopTransport = true) }
            StudentDetailIntent.CancelStopTransport ->
                setState { it.copy(confirmStopTransport = false) }
            StudentDetailIntent.ConfirmStopTransport -> stopTransport()

            // In the charge handlers that follow, typing a name resets selectedItemId to -1, which
            // detaches the line from any catalog item so it posts as free text. Name and amount
            // edits also clear the form error, but a note edit leaves it.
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
                // The message is shown and then balance and ledger are reloaded, so whatever
                // produced the message is reflected in the statement.
                sendEffect(StudentDetailEffect.Message(intent.text))
                reloadFees()
            }
        }
    }

    // ───────── charges ─────────

    // Open the charge form and load the campus item catalog for the picker.
    private fun openChargeForm() {
        // The payment form is closed here, so submitCharge posts the line directly unless a
        // payment sheet is opened again before submit.
        setState { it.copy(chargeForm = ChargeForm(), paymentForm = null) }
        viewModelScope.launch {
            // The catalog is written into chargeForm with ?.copy, so if the sheet was dismissed
            // before the reply, the result is dropped and the sheet stays closed. On failure only
            // the loading flag is cleared, and the catalog keeps its initial value.
            when (val result = feeRepository.chargeItems(campusId(), true)) {
                is AppResult.Success -> setState { s ->
                    s.copy(chargeForm = s.chargeForm?.copy(catalog = result.data, isLoadingCatalog = false))
                }
                is AppResult.Failure -> setState { s -> s.copy(chargeForm = s.chargeForm?.copy(isLoadingCatalog = false)) }
            }
        }
    }

    /**
     * Selecting an item fills in the name, and fills the amount only when none was typed yet.
     * Example: a blank amount with default "800" becomes "800"; a typed "500" stays "500"; a
     * missing or blank default leaves the blank amount as it is.
     */
    private fun selectChargeItem(itemId: Long) {
        // Edits are built from this snapshot of the form rather than from the setState argument.
        val form = currentState.chargeForm ?: return
        // A negative id is the "no item" choice. It drops the catalog link but keeps whatever name
        // and amount were typed.
        if (itemId < 0L) {
            setState { s -> s.copy(chargeForm = form.copy(selectedItemId = -1L)) }
            return
        }
        // An id that is not in the loaded catalog is ignored, leaving the form untouched.
        val item = form.catalog.firstOrNull { it.id == itemId } ?: return
        setState { s ->
            s.copy(
                chargeForm = form.copy(
                    selectedItemId = itemId,
                    name = item.name,
                    amount = if (form.amount.isBlank()) item.defaultAmount.orEmpty().ifBlank { form.amount } else form.amount,
                    error = null,
                ),
            )
        }
    }

    // Post the charge, or leave it pending if a payment flow is open.
    private fun submitCharge() {
        // Name and amount are trimmed before validation. A validation error is shown on the form
        // and nothing is queued or posted.
        val form = currentState.chargeForm ?: return
        // While a post is in flight, repeat submits are ignored.
        if (form.isSubmitting) return
        val name = form.name.trim()
        val amount = form.amount.trim()
        val error = when {
            name.isBlank() -> "Pick an item or enter a name"
            !amount.isPositiveAmount() -> "Enter a valid amount, e.g. 800"
            else -> null
        }
        if (error != null) {
            setState { s -> s.copy(chargeForm = form.copy(error = error)) }
            return
        }
        // A blank note is sent as null rather than as an empty string.
        val note = form.note.trim().ifBlank { null }
        // A payment flow is open → queue the line with the payment.
        if (currentState.paymentForm != null) {
            // The random localId exists only so that undoCharge can find this draft. The takeIf
            // turns the -1 "no item" marker, or any non-positive id, into a null catalog item.
            val pending = PendingCharge(
                localId = Uuid.random().toString(),
                studentId = studentId,
                chargeItemId = form.selectedItemId?.takeIf { it > 0 },
                name = name,
                amount = amount,
                note = note,
            )
            // The charge sheet closes and the draft is appended to the open payment form. Nothing
            // is sent to the server here.
            setState { s -> s.copy(chargeForm = null, paymentForm = s.paymentForm?.let { it.copy(addedCharges = it.addedCharges + pending) }) }
            return
        }
        postCharge(form, NewChargeLine(chargeItemId = form.selectedItemId?.takeIf { it > 0 }, name = name, amount = amount, note = note))
    }

    /**
     * This takes the form as it was before submit, so a failure can restore exactly what was
     * entered, with isSubmitting cleared and the error attached.
     */
    private fun postCharge(form: ChargeForm, line: NewChargeLine) {
        setState { copy(chargeForm = form.copy(isSubmitting = true, error = null)) }

        viewModelScope.launch {
            // The repository takes a list of lines; only one line is sent from this sheet.
            val posted = feeRepository.addCharge(studentId, listOf(line))
            when (posted) {
                is AppResult.Success -> {
                    // Posted — close the sheet, refresh the statement, and tell the rest of the
                    // app that this student's balance moved.
                    setState { copy(chargeForm = null) }
                    // reloadFees launches its own coroutine, so notifyStudentsChanged runs without
                    // waiting for the refreshed statement.
                    reloadFees()
                    dataChanges.notifyStudentsChanged()
                }
                is AppResult.Failure -> {
                    // Keep the sheet open with what they entered and show the error.
                    setState {
                        copy(chargeForm = form.copy(isSubmitting = false, error = posted.error.message))
                    }
                }
            }
        }
    }

    /**
     * With no payment sheet open, a store pick is posted straight to the student's statement.
     * When a payment sheet is open, it is added to that sheet as a draft charge instead.
     */
    private fun addStorePick(pick: StorePick) {
        // Store picks follow the same queue-or-post split as submitCharge, but the line has no
        // catalog item or note and carries pick.sale as its store field.
        if (currentState.paymentForm == null) {
            // No sheet open → post right away and notify.
            viewModelScope.launch {
                // Unlike postCharge, no in-flight flag is set here, so each pick becomes its own
                // request.
                val added = feeRepository.addCharge(
                    studentId,
                    listOf(
                        NewChargeLine(
                            chargeItemId = null,
                            name = pick.name,
                            amount = pick.amount,
                            note = null,
                            store = pick.sale,
                        ),
                    ),
                )
                when (added) {
                    is AppResult.Success -> {
                        reloadFees()
                        dataChanges.notifyStudentsChanged()
                        // Store listeners are notified as well as student listeners, because this
                        // posted line carries the store sale.
                        dataChanges.notifyStoreChanged()
                        sendEffect(StudentDetailEffect.Message("${pick.name} added to the bill"))
                    }
                    is AppResult.Failure -> {
                        // The error message is used when present; otherwise a message naming the
                        // picked item is shown.
                        sendEffect(StudentDetailEffect.Message(added.error.message ?: "Couldn't add ${pick.name}"))
                    }
                }
            }
            return
        }
        // The draft mirrors the posted line but only joins the open payment form. If that form
        // closed in the meantime, paymentForm?.let keeps it null and the draft is discarded.
        val draft = PendingCharge(
            localId = Uuid.random().toString(),
            studentId = studentId,
            chargeItemId = null,
            name = pick.name,
            amount = pick.amount,
            note = null,
            store = pick.sale,
        )
        setState {
            copy(paymentForm = paymentForm?.let { it.copy(addedCharges = it.addedCharges + draft) })
        }
    }

    /** Undo a charge added this session, before it has been saved. */
    private fun undoCharge(localId: String) {
        // Only drafts still in the open payment form can be undone. An unknown localId or a closed
        // form is a no-op, and no request is made.
        val form = currentState.paymentForm ?: return
        val undone = form.addedCharges.firstOrNull { it.localId == localId } ?: return
        setState {
            copy(
                paymentForm = paymentForm?.let {
                    it.copy(addedCharges = it.addedCharges.filterNot { charge -> charge.localId == undone.localId })
                },
            )
        }
    }

    /** Open the service-tier sheet and load the campus's catalogue of tiers. */
    private fun openServiceForm() {
        // The sheet opens in its loading state before the fetch. The catalog then arrives through
        // serviceForm?.copy, so a sheet closed in the meantime is not reopened.
        setState { copy(serviceForm = ServiceForm(isLoading = true)) }

        viewModelScope.launch {
            val loaded = feeRepository.services(campusId())
            when (loaded) {
                is AppResult.Success -> {
                    setState { copy(serviceForm = serviceForm?.copy(catalog = loaded.data, isLoading = false)) }
                }
                is AppResult.Failure -> {
                    setState {
                        copy(serviceForm = serviceForm?.copy(isLoading = false, error = loaded.error.message))
                    }
                }
            }
        }
    }

    /** Assign the chosen tier to the student; on success add it and close the form. */
    private fun submitService() {
        val form = currentState.serviceForm ?: return
        // With no tier selected, the sheet stays open with an error and nothing is sent.
        val tierId = form.selectedTierId ?: run {
            setState { copy(serviceForm = form.copy(error = "Choose a service tier first")) }
            return
        }
        if (form.isSubmitting) return  // ignore double-taps

        // This writes from the form captured above, which is also what a failure restores.
        setState { copy(serviceForm = form.copy(isSubmitting = true, error = null)) }

        viewModelScope.launch {
            val assigned = feeRepository.assignService(studentId, tierId)
            when (assigned) {
                is AppResult.Success -> {
                    // The returned assignment is appended to the local list instead of reloading
                    // services, and nothing else on the screen is refreshed.
                    setState {
                        copy(
                            services = services + assigned.data,
                            serviceForm = null,  // Close the form
                        )
                    }
                }
                is AppResult.Failure -> {
                    setState {
                        copy(serviceForm = form.copy(isSubmitting = false, error = assigned.error.message))
                    }
                }
            }
        }
    }

    /**
     * The row is removed by assignmentId only after the server confirms. A failure is reported
     * through the screen-wide errorMessage, not a form error.
     */
    private fun unassignService(assignmentId: Long) {
        viewModelScope.launch {
            when (val result = feeRepository.unassignService(studentId, assignmentId)) {
                is AppResult.Success -> setState {
                    copy(services = services.filterNot { it.assignmentId == assignmentId })
                }
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * The sheet opens at once. Heads are fetched only when the student has a current enrollment,
     * using its class, academic year and the super-admin campus.
     */
    private fun openDiscountForm() {
        setState { copy(discountForm = DiscountForm()) }
        val enrollment = currentState.student?.currentEnrollment ?: return
        viewModelScope.launch {
            val result = feeRepository.structures(enrollment.classId, enrollment.academicYear, campusId())
            if (result is AppResult.Success) {
                // Head names from every fee structure are flattened and deduplicated; for example,
                // two structures that both list Tuition yield Tuition once. If the fetch fails,
                // availableHeads keeps the form's default.
                val heads = result.data.flatMap { it.heads }.map { it.name }.distinct()
                setState { copy(discountForm = discountForm?.copy(availableHeads = heads)) }
            }
        }
    }

    private fun submitDiscount() {
        val form = currentState.discountForm ?: return
        if (form.isSubmitting) return
        val labelError = if (form.label.isBlank()) "Give it a name, e.g. Scholarship" else null
        val amount = form.value.trim().toDoubleOrNull()
        // Example: kind PERCENT with "120" fails the percentage check, "0" or "abc" fail the
        // greater-than-0 check, and "12.5" passes. Only PERCENT has an upper bound.
        val valueError = when {
            amount == null || amount <= 0.0 -> "Enter an amount greater than 0"
            form.kind == DiscountKind.PERCENT && amount > 100.0 -> "A percentage cannot exceed 100"
            else -> null
        }
        // Both field errors are written together, so the user sees every problem at once.
        if (labelError != null || valueError != null) {
            setState { copy(discountForm = form.copy(labelError = labelError, valueError = valueError)) }
            return
        }

        setState { copy(discountForm = form.copy(isSubmitting = true, error = null)) }
        viewModelScope.launch {
            // The trimmed text is sent, not the parsed Double; the parse above serves only for
            // validation. The selected heads go as a list, and an empty selection is sent as an
            // empty list.
            val result = feeRepository.addDiscount(
                studentId,
                form.label.trim(),
                form.kind,
                form.value.trim(),
                form.headNames.toList(),
            )
            when (result) {
                is AppResult.Success -> setState {
                    // The new discount is appended locally and the sheet closes; balance and
                    // ledger are not reloaded here.
                    copy(discounts = discounts + result.data, discountForm = null)
                }
                is AppResult.Failure -> setState {
                    copy(discountForm = form.copy(isSubmitting = false, error = result.error.message))
                }
            }
        }
    }

    private fun deleteDiscount(id: Long) {
        viewModelScope.launch {
            // As with services, the discount disappears from the list only after the server
            // confirms the delete.
            when (val result = feeRepository.deleteDiscount(studentId, id)) {
                is AppResult.Success ->
                    setState { copy(discounts = discounts.filterNot { it.id == id }) }
                is AppResult.Failure ->
                    setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /** Fetch the rendered HTML receipt and open it in the viewer. */
    private fun printReceipt(paymentId: Long, format: ReceiptFormat) {
        // The four print helpers share one shape: they fetch rendered HTML from the fee
        // repository, hand it to the UI through the OpenReceipt effect, and send any failure to
        // errorMessage.
        viewModelScope.launch {
            when (val result = feeRepository.receiptHtml(paymentId, format)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenReceipt(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    private fun printBill(invoiceId: Long) {
        viewModelScope.launch {
            when (val result = feeRepository.invoiceHtml(invoiceId)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenReceipt(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    private fun printDues() {
        viewModelScope.launch {
            when (val result = feeRepository.duesHtml(studentId)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenReceipt(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * This is keyed by the family group id rather than by this student.
     */
    private fun printFamilyReceipt(groupId: Long, format: ReceiptFormat) {
        viewModelScope.launch {
            when (val result = feeRepository.familyReceiptHtml(groupId, format)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenReceipt(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * This runs only when pendingCancel holds an entry with a refId. The isCancellingInvoice flag
     * rejects a second confirm while the first is in flight.
     */
    private fun cancelInvoice() {
        val entry = currentState.pendingCancel ?: return
        val invoiceId = entry.refId ?: return
        if (currentState.isCancellingInvoice) return
        setState { copy(isCancellingInvoice = true) }
        viewModelScope.launch {
            when (val res = feeRepository.cancelInvoice(invoiceId, null)) {
                is AppResult.Success -> {
                    setState { copy(pendingCancel = null, isCancellingInvoice = false) }
                    reloadFees()
                    dataChanges.notifyStudentsChanged()
                }
                is AppResult.Failure -> setState {
                    copy(
                        pendingCancel = null,
                        isCancellingInvoice = false,
                        feesError = res.error.message,
                    )
                }
            }
        }
    }

    private fun billAdmissionFees() {
        if (currentState.isBillingAdmissionFees) return
        // Clearing the old admissionFeesResult and error first keeps a previous run's result from showing
        // during this attempt.
        setState { copy(isBillingAdmissionFees = true, feesError = null, admissionFeesResult = null) }
        viewModelScope.launch {
            when (val res = studentRepository.billAdmissionFees(studentId)) {
                is AppResult.Success -> {
                    setState {
                        // The result is kept in state until AdmissionFeesResultDismissed, and the
                        // statement is reloaded to show the new charges.
                        copy(isBillingAdmissionFees = false, admissionFeesResult = res.data)
                    }
                    reloadFees()
                }
                is AppResult.Failure -> setState {
                    copy(
                        isBillingAdmissionFees = false,
                        feesError = res.error.message,
                    )
                }
            }
        }
    }

    private fun openMarkSheet(examId: Long) {
        // openingSheet doubles as a single in-flight guard: while any mark sheet is loading, taps
        // on other results are ignored too.
        if (currentState.openingSheet != null) return
        setState { copy(openingSheet = examId, errorMessage = null) }
        viewModelScope.launch {
            when (val res = examRepository.markSheetHtml(studentId, examId)) {
                is AppResult.Success -> {
                    setState { copy(openingSheet = null) }
                    // The document is opened directly on the platform rather than through an
                    // effect. The name combines both ids; for example, student 42 and exam 7 give
                    // "mark-sheet-42-7".
                    openHtmlDocument("mark-sheet-$studentId-$examId", res.data)
                }
                is AppResult.Failure -> setState { copy(openingSheet = null, errorMessage = res.error.message) }
            }
        }
    }

    /** Active campus id for super admins; null for everyone else. */
    internal fun campusId(): Long? {
        val me = authRepository.currentUser()
        // A signed-out user also gets null, like any non-super-admin.
        return if (me != null && me.isSuperAdmin) campusRepository.activeCampusId() else null
    }

    // ── Certificates ───────────────────────────────────────────────────

    internal fun loadCertificates() {
        // The permission is read from the current user rather than from state, so the check does
        // not depend on when the state flags are written.
        if (!canViewCertificates()) return
        viewModelScope.launch {
            // At most 50 certificates are requested. res.data.data is the item list inside the
            // response, and a failure keeps whatever list was already shown.
            when (val res = certificateRepository.list(
                studentId = studentId,
                size = 50,
            )) {
                is AppResult.Success -> setState {
                    copy(certificates = res.data.data)
                }
                is AppResult.Failure -> Unit
            }
        }
    }

    private fun canViewCertificates(): Boolean {
        val me = authRepository.currentUser() ?: return false
        return me.can("ISSUE_CERTIFICATES")
    }

    private fun printCertificate(certificateId: Long) {
        viewModelScope.launch {
            // The certificate is looked up in the loaded list before the fetch, and only to name
            // the file.
            val cert = currentState.certificates.firstOrNull { it.id == certificateId }
            when (val res = certificateRepository.documentHtml(certificateId)) {
                is AppResult.Success -> sendEffect(
                    StudentDetailEffect.OpenCertificate(
                        fileName = cert?.certificateNo?.replace('/', '-') ?: "certificate",
                        html = res.data,
                    ),
                )
                is AppResult.Failure -> Unit
            }
        }
    }

    private fun printAdmissionLetter() {
        viewModelScope.launch {
            when (val result = studentRepository.admissionLetterHtml(studentId)) {
                is AppResult.Success -> sendEffect(
                    StudentDetailEffect.OpenAdmissionLetter(result.data),
                )

                // A failed render does nothing.
                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * Print the student's ID card: fetch the card and open it. A failure surfaces as the
     * screen error.
     */
    private fun printIdCard() {
        viewModelScope.launch {
            when (val result = idCardRepository.studentCard(studentId)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenIdCard(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * Remove a guardian link. The returned detail replaces the current one, and `DataChanges`
     * is bumped so student lists refresh too.
     */
    private fun unlinkGuardian(guardianId: Long) {
        viewModelScope.launch {
            // The notification goes out before the local detail is replaced, and both happen only
            // on success.
            when (val result = studentRepository.unlinkGuardian(studentId, guardianId)) {
                is AppResult.Success -> {
                    dataChanges.notifyStudentsChanged()
                    setState { copy(student = result.data) }
                }

                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * Roll back the student's promotion. The in-flight guard ignores a repeat tap; on success
     * the detail is reloaded.
     */
    private fun undoPromotion() {
        if (currentState.isUndoingPromotion) return
        // In one copy, the reducer clears errorMessage, closes the confirmation dialog and raises
        // the in-flight flag.
        setState { undoPromotionReducer(this) }
        viewModelScope.launch {
            when (val result = promotionRepository.rollback(studentId)) {
                is AppResult.Success -> {
                    // Students and classes both change, so notify both.
                    dataChanges.notifyStudentsChanged()
                    dataChanges.notifyClassesChanged()
                    setState { copy(isUndoingPromotion = false) }
                    // load() refetches everything, including classes and the current enrollment,
                    // which the rollback changes.
                    load()
                }

                is AppResult.Failure -> setState {
                    copy(isUndoingPromotion = false, errorMessage = result.error.message)
                }
            }
        }
    }

    /**
     * Save the student's messaging opt-in. The in-flight guard ignores a repeat tap; on
     * success the detail is reloaded, on failure the error is shown.
     */
    private fun setMessagingOptIn(optIn: Boolean) {
        if (currentState.isSavingOptIn) return
        // optInError is not reset here, so an earlier failure message stays until a later failure
        // replaces it.
        setState { copy(isSavingOptIn = true) }
        viewModelScope.launch {
            when (val result = notificationRepository.setOptIn(studentId, optIn)) {
                is AppResult.Success -> {
                    setState { copy(isSavingOptIn = false) }
                    // After a successful save, the full detail is reloaded rather than just the
                    // flag being patched.
                    load()
                }

                is AppResult.Failure -> setState {
                    copy(
                        isSavingOptIn = false,
                        optInError = result.error.message,
                    )
                }
            }
        }
    }

    /** Loads the student's transport (when permitted). */
    internal fun loadTransport() {
        // This is gated on the canViewTransport flag held in state, which the second init block
        // sets from the user. A failed fetch keeps the previous transport.
        if (!currentState.canViewTransport) return
        viewModelScope.launch {
            val result = transportRepository.studentTransport(studentId)
            if (result is AppResult.Success) {
                setState { copy(transport = result.data) }
            }
        }
    }

    /**
     * A failure is ignored and the current list is kept.
     */
    internal fun reloadServices() {
        viewModelScope.launch {
            val result = feeRepository.studentServices(studentId)
            if (result is AppResult.Success) {
                setState { copy(services = result.data) }
            }
        }
    }

    private fun stopTransport() {
        // Only stoppingTransport is raised here; the confirmation flag stays up until the result
        // arrives.
        setState { stopTransportReducer(this) }
        viewModelScope.launch {
            when (val result = transportRepository.unassign(studentId)) {
                is AppResult.Success -> {
                    // Transport is cleared locally on success, and both flags drop together so the
                    // confirmation closes.
                    setState { copy(transport = null, stoppingTransport = false, confirmStopTransport = false) }
                    // Let other screens know the transport changed.
                    dataChanges.notifyTransportChanged()
                }
                is AppResult.Failure -> setState {
                    copy(
                        stoppingTransport = false,
                        confirmStopTransport = false,
                        errorMessage = result.error.message ?: "Couldn't stop transport",
                    )
                }
            }
        }
    }

    /**
     * Uploads are guarded per docType: picking the same type again while it uploads is ignored,
     * while different types upload side by side.
     */
    private fun uploadDocument(intent: StudentDetailIntent.DocumentPicked) {
        val docType = intent.docType
        if (docType in currentState.uploadingDocs) return
        setState { uploadDocumentReducer(this, docType) }
        // The work continues in a suspend overload that takes the type and the picked intent.
        viewModelScope.launch { uploadDocument(docType, intent) }
    }

    private fun uploadPhoto(bytes: ByteArray) {
        // A second photo pick while one is uploading is ignored.
        if (currentState.uploadingPhoto) return
        setState { uploadPhotoReducer(this) }
        viewModelScope.launch {
            // This takes two steps: upload the bytes, then attach the returned upload result to
            // the student. If the upload fails, the second call is skipped and that failure is
            // reported as it is.
            val uploaded = uploadRepository.uploadImage(bytes)
            val result = when (uploaded) {
                is AppResult.Success -> studentRepository.putPhoto(studentId, uploaded.data)
                is AppResult.Failure -> uploaded
            }
            when (result) {
                is AppResult.Success -> {
                    // Refresh the profile (new photo) in place, and tell the list to reload.
                    refreshDetail()
                    dataChanges.notifyStudentsChanged()
                    sendEffect(StudentDetailEffect.Message("Photo updated"))
                }
                is AppResult.Failure -> sendEffect(StudentDetailEffect.Message(result.error.message ?: "Couldn't update the photo"))
            }
            // The flag is cleared after either outcome, as the last step, so a later pick is
            // accepted.
            setState { copy(uploadingPhoto = false) }
        }
    }

    /** Re-fetches the student detail in place. */
    internal suspend fun refreshDetail() {
        val result = studentRepository.detail(studentId)
        // A failed refetch is ignored and the current detail stays on screen.
        if (result is AppResult.Success) setState { refreshDetailReducer(this, result) }
    }

    private fun load() {
        // Loading starts and any earlier screen error is cleared; the fees error is not touched
        // here.
        setState { copy(isLoading = true, errorMessage = null) }
        // Certificates load on their own, before and independent of the detail request below.
        loadCertificates()
        viewModelScope.launch {
            // Independent reads: issue concurrently, publish each as it is awaited.
            val detailDeferred = async { DetailDeferredLoader(this@StudentDetailViewModel).load() }
            val classesDeferred = async { ClassesDeferredLoader(this@StudentDetailViewModel).load() }
            val balanceDeferred = async { BalanceDeferredLoader(this@StudentDetailViewModel).load() }
            val ledgerDeferred = async { LedgerDeferredLoader(this@StudentDetailViewModel).load() }
            val discountsDeferred = async { DiscountsDeferredLoader(this@StudentDetailViewModel).load() }
            val servicesDeferred = async { ServicesDeferredLoader(this@StudentDetailViewModel).load() }

            // The detail gates the rest. On failure the coroutine returns before publishing
            // anything else. The async reads already started still finish as its children, but
            // their results are discarded.
            when (val detailResult = detailDeferred.await()) {
                is AppResult.Success -> setState { copy(isLoading = false, student = detailResult.data) }
                is AppResult.Failure -> {
                    setState { copy(isLoading = false, errorMessage = detailResult.error.message) }
                    return@launch
                }
            }

            // Classes, discounts and services are optional: a failure just leaves their previous
            // values.
            when (val classesResult = classesDeferred.await()) {
                is AppResult.Success -> setState { copy(classes = classesResult.data) }
                is AppResult.Failure -> Unit
            }
            (discountsDeferred.await() as? AppResult.Success)?.let { r -> setState { copy(discounts = r.data) } }
            (servicesDeferred.await() as? AppResult.Success)?.let { r -> setState { copy(services = r.data) } }

            // loadTransport launches its own coroutine. The attendance and exam reads below are
            // not started with async, so they run one after another and only the six reads above
            // overlap.
            loadTransport()

            // Attendance for the month to date; a failure leaves the summary unset.
            val (from, to) = monthToDateWindow()
            (attendanceRepository.studentHistory(studentId, from, to) as? AppResult.Success)?.let { r ->
                setState { copy(attendance = r.data) }
            }

            // Exam results and the latest report card; failures are ignored.
            (examRepository.results(studentId) as? AppResult.Success)?.let { r -> setState { copy(results = r.data) } }
            (examRepository.reportCard(studentId, null) as? AppResult.Success)?.let { r ->
                setState { copy(reportCard = r.data) }
            }

            // Fees need both balance and ledger; otherwise the first error found is shown.
            val balance = balanceDeferred.await()
            // Balance and ledger are published in one copy, so the section never shows a balance
            // from this load beside an older ledger. If both fail, the balance error is the one
            // shown.
            val ledger = ledgerDeferred.await()
            if (balance is AppResult.Success && ledger is AppResult.Success) {
                setState { copy(balance = balance.data, ledger = ledger.data) }
            } else {
                val err = (balance as? AppResult.Failure)?.error ?: (ledger as? AppResult.Failure)?.error
                setState { copy(feesError = err?.message) }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Payments & outstanding + concession
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Reload balance + payment history. Entered record-collect or concession
     * input is preserved — only the loaded facts are replaced. Nothing changes
     * unless both requests succeed.
     */
    internal fun reloadFees() {
        // The balance comes straight from studentRepository.balance, while the ledger uses the
        // same loader as load(). A failure is silent: the previous figures and any feesError stay,
        // and only a success clears feesError.
        viewModelScope.launch {
            val balanceResult = async { studentRepository.balance(studentId) }
            val ledgerResult = async { LedgerDeferredLoader(this@StudentDetailViewModel).load() }
            val balance = balanceResult.await()
            val ledger = ledgerResult.await()
            if (balance is AppResult.Success && ledger is AppResult.Success) {
                setState { copy(balance = balance.data, ledger = ledger.data, feesError = null) }
            }
        }
    }

    private fun submitPayment() {
        val form = currentState.paymentForm ?: return
        if (form.isSubmitting) return
        // Validation works on the trimmed amount. An error is stored on the form, and nothing is
        // confirmed or recorded.
        val amount = form.amount.trim()
        val amountError = when {
            amount.isBlank() -> "Amount is required"
            !amount.isPositiveAmount() -> "Enter a valid amount, e.g. 2500 or 2500.00"
            else -> null
        }
        if (amountError != null) {
            setState { submitPaymentInvalidReducer(this, form, amountError) }
            return
        }
        // Charges added with this payment are billed with it, so they count as owed.
        val outstanding = form.outstanding?.toDoubleOrNull()?.plus(form.addedCharges.sumOf { it.amount.toDoubleOrNull() ?: 0.0 })
        val entered = amount.toDoubleOrNull() ?: 0.0
        // Paying more than the outstanding leaves an advance, which has to be confirmed first.
        val createsAdvance = outstanding != null && entered > outstanding + 0.001
        if (createsAdvance) {
            setState { submitPaymentReducer(this, form) }
            return
        }
        // Without an advance, the payment is recorded right away with no prompt.
        recordPayment()
    }

    private fun recordPayment() {
        // This is reached directly from submitPayment or from PaymentConfirmed. The isSubmitting
        // guard makes a second call a no-op while a record is in flight.
        val form = currentState.paymentForm ?: return
        if (form.isSubmitting) return
        setState { recordPaymentReducer(this, form) }
        viewModelScope.launch {
            // The form passed on is the one read before the reducer ran, so it still has
            // isSubmitting false and holds the entered amount, mode, key and drafts.
            RecordPaymentAction(form, this@StudentDetailViewModel).run()
        }
    }

    private fun sendReceiptSms(paymentId: Long) {
        if (currentState.isSendingReceiptSms) return
        // The previous send result and failure flag are cleared, so the sheet shows only this
        // attempt's outcome.
        setState { sendReceiptSmsReducer(this) }
        viewModelScope.launch {
            when (val result = notificationRepository.notifyReceipt(paymentId)) {
                is AppResult.Success -> setState {
                    copy(
                        isSendingReceiptSms = false,
                        receiptSmsResult = result.data.summarize(),
                        receiptSmsFailed = result.data.reachedNobody,
                    )
                }
                is AppResult.Failure -> setState {
                    copy(
                        isSendingReceiptSms = false,
                        receiptSmsResult = result.error.message,
                        receiptSmsFailed = true,
                    )
                }
            }
        }
    }

    /**
     * Re-fetch the student's balance and carry its outstanding into an open
     * payment form. The typed amount stays put. Failures are ignored.
     */
    private fun refreshOutstanding() {
        viewModelScope.launch {
            val balance = studentRepository.balance(studentId)
            if (balance is AppResult.Success) {
                setState {
                    copy(
                        balance = balance.data,
                        // Keep an open payment form's outstanding in step with the new balance.
                        paymentForm = paymentForm?.copy(outstanding = balance.data.balance),
                    )
                }
            }
        }
    }

    private fun submitConcession() {
        val form = currentState.concessionForm ?: return
        if (form.isSubmitting) return
        // Client-side pre-check: blank or non-positive amounts never reach the repository.
        val amount = form.amount.trim()
        val amountError = when {
            amount.isBlank() -> "Amount is required"
            !amount.isPositiveAmount() -> "Enter a valid amount, e.g. 500 or 500.00"
            else -> null
        }
        if (amountError != null) {
            setState { submitConcessionInvalidReducer(this, form, amountError) }
            return
        }
        // This uses the form captured above, which is also what a failure restores.
        setState { submitConcessionReducer(this, form) }
        viewModelScope.launch {
            val result = feeRepository.applyConcession(
                NewConcession(
                    studentId = studentId,
                    amount = amount,
                    reason = form.reason.trim().takeIf { it.isNotBlank() },
                ),
            )
            when (result) {
                is AppResult.Success -> {
                    setState { copy(concessionForm = null) }
                    // Dues dropped — refresh balance + ledger.
                    reloadFees()
                    // Balance and ledger are refreshed, and other screens are told the dues moved.
                    dataChanges.notifyStudentsChanged()
                }
                is AppResult.Failure -> {
                    setState {
                        copy(
                            concessionForm = form.copy(
                                isSubmitting = false,
                                error = paymentError(result.error),
                            ),
                        )
                    }
                }
            }
        }
    }

    /** First field-level message of a validation error, else the error's own message. */
    internal fun paymentError(error: DomainError): String? =
        if (error is DomainError.Validation) {
            // Example: a Validation error with fieldErrors {amount: "Too large"} yields "Too
            // large", while an empty map falls back to error.message.
            error.fieldErrors.values.firstOrNull() ?: error.message
        } else {
            error.message
        }

    /**
     * This runs after the first init block. Each flag calls currentUser() on its own, and a
     * missing user leaves every permission false.
     */
    init {
        // Each permission is read from the current user; a signed-out user gets none.
        setState {
            copy(
                canViewLedger = authRepository.currentUser()?.can("VIEW_LEDGER") ?: false,
                canMessageParents = authRepository.currentUser()?.can("MESSAGE_PARENTS") ?: false,
                canViewTransport = authRepository.currentUser()?.can("VIEW_TRANSPORT") ?: false,
                canSeeLibrary = authRepository.currentUser()?.can("MANAGE_LIBRARY") ?: false,
                canManageTransport = authRepository.currentUser()?.can("MANAGE_TRANSPORT") ?: false,
                canEditStudent = authRepository.currentUser()?.can("CREATE_EDIT_STUDENTS") ?: false,
                canCancelInvoice = authRepository.currentUser()?.can("CONFIGURE_FEES") ?: false,
                canViewCertificates = canViewCertificates(),
            )
        }
    }

    // Opens the claim-code dialog with the guardian's name, then fills in the issued code or the error.
    private fun issueClaimCode(guardianId: Long) {
        // The dialog title is built from whichever of first and last name are present, joined and
        // trimmed; a first name alone gives just that name. An unknown guardian id gives an empty
        // name.
        val name = currentState.student?.guardians
            ?.firstOrNull { it.id == guardianId }
            ?.person
            ?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ").trim() }
            ?: ""
        // The dialog opens in its loading state before the request, so the name shows at once.
        setState { copy(issuedClaimCode = IssuedClaimCode(guardianName = name, isLoading = true)) }
        viewModelScope.launch {
            // Results are written with ?.copy, so a dialog dismissed before the reply stays
            // closed.
            when (val result = parentRepository.issueClaimCode(guardianId)) {
                is AppResult.Success -> setState {
                    copy(
                        issuedClaimCode = issuedClaimCode?.copy(
                            code = result.data,
                            isLoading = false,
                        ),
                    )
                }
                is AppResult.Failure -> setState {
                    copy(
                        issuedClaimCode = issuedClaimCode?.copy(
                            isLoading = false,
                            errorMessage = result.error.message,
                        ),
                    )
                }
            }
        }
    }

    // ── Reducer helpers ──────────────────────────────────────────────────────

    private fun openServiceFormReducer(state: StudentDetailState): StudentDetailState =
        state.copy(serviceForm = ServiceForm())

    private fun submitServiceMissingOptionReducer(
        state: StudentDetailState,
        form: ServiceForm,
    ): StudentDetailState =
        state.copy(serviceForm = form.copy(error = "Pick a service option"))

    private fun submitServiceReducer(state: StudentDetailState, form: ServiceForm): StudentDetailState =
        state.copy(serviceForm = form.copy(isSubmitting = true, error = null))

    private fun openDiscountFormReducer(state: StudentDetailState): StudentDetailState =
        state.copy(discountForm = DiscountForm())

    private fun submitDiscountInvalidReducer(
        state: StudentDetailState,
        form: DiscountForm,
        labelError: String?,
        valueError: String?,
    ): StudentDetailState =
        state.copy(discountForm = form.copy(labelError = labelError, valueError = valueError))

    private fun submitDiscountReducer(state: StudentDetailState, form: DiscountForm): StudentDetailState =
        state.copy(discountForm = form.copy(isSubmitting = true, error = null))

    private fun cancelInvoiceReducer(state: StudentDetailState): StudentDetailState =
        state.copy(isCancellingInvoice = true)

    private fun billAdmissionFeesReducer(state: StudentDetailState): StudentDetailState =
        state.copy(isBillingAdmissionFees = true, feesError = null)

    private fun openMarkSheetReducer(state: StudentDetailState, examId: Long): StudentDetailState =
        state.copy(openingSheet = examId)

    /**
     * Clears errorMessage, closes the confirmation dialog and raises the in-flight flag in one
     * copy.
     */
    private fun undoPromotionReducer(state: StudentDetailState): StudentDetailState =
        state.copy(errorMessage = null, confirmUndoPromotion = false, isUndoingPromotion = true)

    private fun setMessagingOptInReducer(state: StudentDetailState): StudentDetailState =
        state.copy(isSavingOptIn = true, optInError = null)

    private fun stopTransportReducer(state: StudentDetailState): StudentDetailState =
        state.copy(stoppingTransport = true)

    /**
     * Adds the type to the set of in-flight uploads that uploadDocument checks first.
     */
    private fun uploadDocumentReducer(state: StudentDetailState, type: String): StudentDetailState =
        state.copy(uploadingDocs = state.uploadingDocs + type)

    private fun uploadPhotoReducer(state: StudentDetailState): StudentDetailState =
        state.copy(uploadingPhoto = true)

    /**
     * Only the student detail is replaced; fees, lists and in-flight flags are left as they are.
     */
    private fun refreshDetailReducer(
        state: StudentDetailState,
        result: AppResult.Success<StudentDetail>,
    ): StudentDetailState =
        state.copy(student = result.data)

    private fun loadReducer(state: StudentDetailState): StudentDetailState =
        state.copy(isLoading = true, errorMessage = null)

    /**
     * Only amountError is written; isSubmitting stays false, so the sheet remains editable.
     */
    private fun submitPaymentInvalidReducer(
        state: StudentDetailState,
        form: PaymentForm,
        amountError: String?,
    ): StudentDetailState =
        state.copy(paymentForm = form.copy(amountError = amountError))

    /**
     * Raises the advance prompt and leaves the entered form otherwise untouched.
     */
    private fun submitPaymentReducer(state: StudentDetailState, form: PaymentForm): StudentDetailState =
        state.copy(paymentForm = form.copy(awaitingConfirm = true))

    /**
     * Drops the advance prompt, marks the record as in flight and clears the last error in a
     * single copy.
     */
    private fun recordPaymentReducer(state: StudentDetailState, form: PaymentForm): StudentDetailState =
        state.copy(paymentForm = form.copy(awaitingConfirm = false, isSubmitting = true, error = null))

    /**
     * Starts a send with no result and no failure flag showing.
     */
    private fun sendReceiptSmsReducer(state: StudentDetailState): StudentDetailState =
        state.copy(isSendingReceiptSms = true, receiptSmsResult = null, receiptSmsFailed = false)

    private fun submitConcessionInvalidReducer(
        state: StudentDetailState,
        form: ConcessionForm,
        amountError: String?,
    ): StudentDetailState =
        state.copy(concessionForm = form.copy(amountError = amountError))

    /**
     * Marks the concession as in flight and clears the previous server error, keeping the entered
     * amount and reason.
     */
    private fun submitConcessionReducer(state: StudentDetailState, form: ConcessionForm): StudentDetailState =
        state.copy(concessionForm = form.copy(isSubmitting = true, error = null))

    private fun issueClaimCodeReducer(state: StudentDetailState, name: String): StudentDetailState =
        state.copy(issuedClaimCode = IssuedClaimCode(name))
}
