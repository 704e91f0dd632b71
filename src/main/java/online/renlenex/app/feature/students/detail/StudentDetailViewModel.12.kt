package online.renlenex.app.feature.students.detail

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.util.addMoney
import online.renlenex.app.core.util.negateMoney
import online.renlenex.app.domain.model.PendingCharge

/**
 * Each sheet (service, discount, add student, charge, payment) lives in state as a nullable form.
 * Null means the sheet is closed, and setting it back to null drops any edits.
 */
@StabilityInferred(parameters = 0)
class StudentDetailViewModel(
    private val getStudentDetail: GetStudentDetailUseCase,
    private val getAttendance: GetAttendanceUseCase,
    private val getReportCard: GetReportCardUseCase,
    private val getStudentBalance: GetStudentBalanceUseCase,
    private val getStudentLedger: GetStudentLedgerUseCase,
    private val listServiceTiers: ListServiceTiersUseCase,
    private val listDiscountCodes: ListDiscountCodesUseCase,
    private val listChargeItems: ListChargeItemsUseCase,
    private val chargeCashbook: ChargeCashbookUseCase,
    private val setDiscount: SetStudentDiscountUseCase,
    private val enrollInService: EnrollStudentInServiceUseCase,
    private val removeStudentService: RemoveStudentServiceUseCase,
    private val recordPayment: RecordPaymentUseCase,
    private val createStudent: AddStudentUseCase,
    private val pendingCharges: PendingChargeStore,
    private val rememberPickedStore: RememberPickedStoreUseCase,
    private val listStudents: ListStudentsUseCase,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(
    StudentDetailState()
) {

    /**
     * Edit intents update their form through `?.copy`, so an edit that arrives while its sheet is
     * closed leaves state unchanged rather than reopening it.
     */
    override fun onIntent(intent: StudentDetailIntent) {
        when (intent) {
            is StudentDetailIntent.Load -> load(intent.id)
            StudentDetailIntent.Collect -> loadCollect()
            // 0L means no student has been loaded yet, so Refresh does nothing until a Load has
            // set an id.
            StudentDetailIntent.Refresh -> state.value.id.takeIf { it != 0L }?.let { load(it) }
            is StudentDetailIntent.TabChanged -> setState { copy(tab = intent.tab) }
            is StudentDetailIntent.OpenServicePicker -> openServicePicker(intent.studentId)
            is StudentDetailIntent.ServiceTierSelected ->
                setState { copy(serviceForm = serviceForm?.copy(selectedTierId = intent.tierId, error = null)) }
            StudentDetailIntent.ToggleClassCustomFees ->
                setState {
                    copy(serviceForm = serviceForm?.copy(
                        classCustomFees = !(serviceForm.classCustomFees),
                        error = null,
                    ))
                }
            is StudentDetailIntent.SubmitService -> submitService(intent.studentId)
            StudentDetailIntent.DismissServicePicker -> setState { copy(serviceForm = null) }
            is StudentDetailIntent.RemoveService -> removeService(intent.studentId, intent.serviceId)
            StudentDetailIntent.OpenDiscountSheet -> openDiscountSheet()
            is StudentDetailIntent.DiscountKindChanged ->
                setState { copy(discountForm = discountForm?.copy(kind = intent.value, preview = null)) }
            is StudentDetailIntent.DiscountValueChanged ->
                setState { copy(discountForm = discountForm?.copy(value = intent.value, preview = null, error = null)) }
            is StudentDetailIntent.DiscountHeadToggled ->
                setState {
                    // With no discount sheet open, the toggle returns the state as is.
                    val form = discountForm ?: return@setState this
                    // Flips the head's membership. Because headNames is a set, toggling twice
                    // restores it and a head is never listed twice.
                    val heads = if (intent.head in form.headNames) form.headNames - intent.head
                    else form.headNames + intent.head
                    copy(discountForm = form.copy(headNames = heads))
                }
            is StudentDetailIntent.SubmitDiscount -> submitDiscount(intent.studentId)
            StudentDetailIntent.OpenAddStudentSheet -> openAddStudentSheet()
            is StudentDetailIntent.AddStudentFieldChanged ->
                setState { copy(addStudentForm = addStudentForm?.copy(field = intent.field, error = null)) }
            StudentDetailIntent.SubmitAddStudent -> submitAddStudent()
            StudentDetailIntent.DismissAddStudentSheet -> setState { copy(addStudentForm = null) }
            StudentDetailIntent.DismissDiscountSheet -> setState { copy(discountForm = null) }
            StudentDetailIntent.OpenStorePicker ->
                setState { copy(showStorePicker = true, storePickerError = null) }
            StudentDetailIntent.DismissStorePicker -> setState { copy(showStorePicker = false) }
            StudentDetailIntent.OpenLedgerSheet -> setState { copy(showLedgerSheet = true) }
            StudentDetailIntent.DismissLedgerSheet -> setState { copy(showLedgerSheet = false) }
            StudentDetailIntent.OpenChargeForm -> openChargeForm()
            is StudentDetailIntent.ChargeItemSelected -> selectChargeItem(intent.itemId)
            is StudentDetailIntent.ChargeNameChanged ->
                setState { copy(chargeForm = chargeForm?.copy(itemName = intent.value, error = null)) }
            is StudentDetailIntent.ChargeAmountChanged ->
                setState { copy(chargeForm = chargeForm?.copy(amount = intent.value, error = null)) }
            is StudentDetailIntent.ChargeNoteChanged ->
                setState { copy(chargeForm = chargeForm?.copy(note = intent.value)) }
            StudentDetailIntent.SubmitCharge -> submitCharge()
            StudentDetailIntent.PostCharge -> postCharge()
            StudentDetailIntent.DismissChargeForm -> setState { copy(chargeForm = null) }
            is StudentDetailIntent.AddStorePicked -> addStorePick(intent.charge)
            is StudentDetailIntent.UndoCharge -> undoCharge(intent.localId)
            StudentDetailIntent.OpenPaymentSheet -> openPaymentSheet()
            StudentDetailIntent.PaymentAmountFullOutstanding ->
                setState { copy(paymentForm = paymentForm?.copy(amount = paymentForm.outstanding, error = null)) }
            is StudentDetailIntent.PaymentAmountChanged ->
                setState { copy(paymentForm = paymentForm?.copy(amount = intent.value, error = null)) }
            is StudentDetailIntent.PaymentNoteChanged ->
                setState { copy(paymentForm = paymentForm?.copy(note = intent.value, error = null)) }
            StudentDetailIntent.DismissPaymentSheet -> setState { copy(paymentForm = null) }
            StudentDetailIntent.SubmitPayment -> submitPayment()
            StudentDetailIntent.DismissError -> setState { copy(error = null) }
            StudentDetailIntent.DismissNotice -> setState { copy(notice = null) }
        }
    }

    /**
     * The id is stored before the fetch, so Refresh and later actions target this student even if
     * loading fails.
     */
    private fun load(id: Long) {
        setState { copy(loading = true, error = null, id = id) }
        viewModelScope.launch {
            val detailResult = getStudentDetail(id)
            // A detail failure stops here. Attendance, report card and balance are then not
            // fetched at all.
            if (detailResult.isFailure) {
                setState { copy(loading = false, error = detailResult.errorMessage()) }
                return@launch
            }
            // The range from 0 to now asks for the student's whole attendance history.
            val nowMillis = Clock.System.now().toEpochMilliseconds()
            val attendance = getAttendance(id, from = 0L, to = nowMillis).cachedOrNull() ?: emptyList()
            val report = getReportCard(id).cachedOrNull()
            val balance = getStudentBalance(id).cachedOrNull()
            setState {
                copy(
                    loading = false,
                    detail = detailResult.cachedOrNull() ?: detail,
                    // Local cache first, refreshed by the server overlaid below.
                    balance = balance ?: this.balance,
                    attendance = attendance,
                    reportCard = report,
                    error = null,
                )
            }
            // Then refresh balance and ledger from the server.
            refreshBalances(id)
        }
    }

    // Fresh balance + ledger for `studentId`. A failure keeps the cached
    // figures already shown rather than erroring the page.
    private suspend fun refreshBalances(studentId: Long) {
        // Both calls must succeed. If the balance arrives but the ledger fails, neither is
        // applied, so the two are never shown out of step.
        val balance = getStudentBalance(studentId).getOrNull() ?: return
        val ledger = getStudentLedger(studentId).getOrNull() ?: return
        setState { copy(balance = balance, ledger = ledger) }
    }

    // Collect tab: pricing tiers, student list and charge items into the collect
    // state, then a balance/ledger refresh when a student is already picked.
    private fun loadCollect() {
        setState { copy(loading = true, error = null) }
        viewModelScope.launch {
            val tiers = listServiceTiers().cachedOrNull() ?: emptyList()
            val students = listStudents().cachedOrNull() ?: emptyList()
            // Charge items are used as returned, with no cached fallback like tiers and students.
            val chargeItems = listChargeItems()
            // Each collect load replaces serviceForm with a fresh one, so an open picker's
            // selection is reset to the first tier.
            setState {
                copy(
                    loading = false,
                    collectStudents = students,
                    serviceForm = ServiceForm(
                        tiers = tiers,
                        selectedTierId = tiers.firstOrNull()?.id,
                    ),
                    chargeItems = chargeItems,
                )
            }
            // Reads the id after the update, so a student picked through Load or the service
            // picker gets a fresh balance.
            val current = state.value
            if (current.id != 0L) refreshBalances(current.id)
        }
    }

    // Opens the service picker for the student with the first tier selected
    // and class custom fees on by default.
    private fun openServicePicker(studentId: Long) {
        // Tiers come from the state's tier list. If it is empty, nothing is selected and submit
        // asks for a service.
        setState {
            copy(
                id = studentId,
                serviceForm = ServiceForm(
                    tiers = state.value.tiers,
                    selectedTierId = state.value.tiers.firstOrNull()?.id,
                    classCustomFees = true,
                ),
            )
        }
    }

    /**
     * Bus is never included and classes always are. Fees are personalised exactly when class
     * custom fees is off.
     */
    private fun submitService(studentId: Long) {
        val form = state.value.serviceForm ?: return
        val tierId = form.selectedTierId ?: run {
            setState { copy(serviceForm = form.copy(error = "Select a service first")) }
            return
        }
        setState { copy(serviceForm = form.copy(saving = true, error = null)) }
        viewModelScope.launch {
            enrollInService(
                studentId = studentId,
                tierId = tierId,
                includeBus = false,
                includeClasses = true,
                personalizedFees = !form.classCustomFees,
            ).fold(
                onSuccess = {
                    setState { copy(serviceForm = null, notice = UiText(UiMessages.ServiceEnrolled)) }
                    load(studentId)
                },
                onFailure = {
                    setState {
                        // The failure is attached to whatever picker is open now. If it was
                        // dismissed meanwhile, the error is dropped.
                        copy(
                            serviceForm = state.value.serviceForm?.copy(
                                saving = false,
                                error = it.message,
                            ),
                        )
                    }
                },
            )
        }
    }

    /**
     * A failure appears as a notice, not a page error, so the loaded detail stays visible.
     */
    private fun removeService(studentId: Long, serviceId: Long) {
        viewModelScope.launch {
            removeStudentService(studentId, serviceId).fold(
                onSuccess = {
                    setState { copy(notice = UiText(UiMessages.ServiceRemoved)) }
                    load(studentId)
                },
                onFailure = { setState { copy(notice = UiText(it.message)) } },
            )
        }
    }

    // ---- Discount -----------------------------------------------------

    private fun openDiscountSheet() {
        // Discounts and fee heads are taken from the state already loaded. With no active
        // discount, every fee head starts selected and the value is empty.
        val s = state.value
        // Pre-fill from the active discount: the saved kind/value and assigned
        // fee heads, so an admin edits rather than retypes.
        val active = s.detail?.activeDiscount
        val headNames = active?.feeHeads
        setState {
            copy(
                discountForm = DiscountForm(
                    discounts = discounts,
                    // Seed the dropdown from the edited discount's own code so
                    // opening Edit defaults to the one this student has.
                    selectedDiscountId = active?.discountId ?: discounts.firstOrNull()?.id,
                    feeHeads = feeHeads,
                    kind = active?.kind ?: DiscountKind.Absolute,
                    value = active?.value?.toString().orEmpty(),
                    headNames = headNames?.toSet() ?: feeHeads.map(FeeHeadItem::name).toSet(),
                    hasExisting = active != null,
                ),
            )
        }
    }

    // Validates the value against the kind, then saves the selected discount.
    private fun submitDiscount(studentId: Long) {
        // The value must parse and be above zero. Percent allows up to 100 inclusive, so 100
        // passes and 100.5 fails. Absolute has no upper limit.
        val form = state.value.discountForm ?: return
        val value = form.value.toDoubleOrNull()
        when {
            value == null || value <= 0.0 -> {
                setState { copy(discountForm = form.copy(error = "Enter a valid value")) }
                return
            }
            form.kind == DiscountKind.Percent && value > 100.0 -> {
                setState { copy(discountForm = form.copy(error = "Percent cannot exceed 100")) }
                return
            }
        }
        val discountId = form.selectedDiscountId ?: run {
            setState { copy(discountForm = form.copy(error = "Select a discount first")) }
            return
        }
        setState { copy(discountForm = form.copy(saving = true, error = null)) }
        viewModelScope.launch { setDiscount(studentId, discountId) }
    }

    // ---- Add Student ----------------------------------------------------

    private fun openAddStudentSheet() {
        // The default brand is the first non-null brandName among collect students, or empty when
        // there are none. Brands are listed once each, in first-seen order.
        val homeBrand = state.value.collectStudents.mapNotNull { it.brandName }.firstOrNull().orEmpty()
        setState {
            copy(
                addStudentForm = AddStudentForm(
                    field = StudentField(brand = homeBrand),
                    brands = state.value.collectStudents.mapNotNull { it.brandName }.distinct(),
                ),
            )
        }
    }

    private fun submitAddStudent(): Unit = Unit

    // ---- Charges ----------------------------------------------------------

    private fun openChargeForm() {
        setState { copy(chargeForm = ChargeForm()) }
    }

    // A null id clears the picked item; otherwise the item's name and default
    // amount fill the form, keeping the typed amount when it has none.
    private fun selectChargeItem(itemId: Long?) {
        // Selecting while no charge form is open, or with an id not in chargeItems, changes
        // nothing. A null id keeps the typed name and amount.
        val form = state.value.chargeForm ?: return
        if (itemId == null) {
            setState { copy(chargeForm = form.copy(itemId = null, error = null)) }
            return
        }
        val item = state.value.chargeItems.firstOrNull { it.id == itemId } ?: return
        setState {
            copy(
                chargeForm = form.copy(
                    itemId = itemId,
                    itemName = item.name,
                    amount = item.defaultAmount ?: form.amount,
                    error = null,
                ),
            )
        }
    }

    // Stages the charge and adds it to the open payment form's running totals.
    private fun submitCharge() {
        // Only a non-blank name and an amount that parses are required, so zero and negative
        // amounts pass.
        val form = state.value.chargeForm ?: return
        val error = when {
            form.itemName.isBlank() -> "Enter a charge name"
            form.amount.toDoubleOrNull() == null -> "Enter a valid amount"
            else -> null
        }
        if (error != null) {
            setState { copy(chargeForm = form.copy(error = error)) }
            return
        }
        // The charge is staged even when no payment form is open. In that case only the charge
        // form closes.
        val draft = pendingCharges.stage(
            studentId = state.value.id,
            itemId = form.itemId,
            name = form.itemName,
            amount = form.amount,
            note = form.note,
        )
        setState {
            copy(
                paymentForm = paymentForm?.let { f ->
                    val newOutstanding = addMoney(f.outstanding ?: "0.00", draft.amount)
                    f.copy(
                        outstanding = newOutstanding,
                        amount = if (newOutstanding.startsWith("-")) f.amount else newOutstanding,
                        error = null,
                        addedCharges = f.addedCharges + draft,
                    )
                },
                chargeForm = null,
            )
        }
    }

    /**
     * Sends the form as typed, without the name and amount checks that submitCharge makes, then
     * reloads the student on success.
     */
    private fun postCharge() {
        val form = state.value.chargeForm ?: return
        val studentId = state.value.id
        setState { copy(chargeForm = form.copy(saving = true, error = null)) }
        viewModelScope.launch {
            chargeCashbook(studentId, form.itemId, form.itemName, form.amount, form.note).fold(
                onSuccess = {
                    setState { copy(chargeForm = null) }
                    load(studentId)
                },
                onFailure = {
                    setState { copy(chargeForm = chargeForm?.copy(saving = false, error = it.message)) }
                },
            )
        }
    }

    /**
     * Same running-total rule as submitCharge, but the draft arrives already staged and the charge
     * form is left as it is.
     */
    private fun addStorePick(draft: PendingCharge) {
        setState {
            copy(
                paymentForm = paymentForm?.let { f ->
                    val newOutstanding = addMoney(f.outstanding ?: "0.00", draft.amount)
                    f.copy(
                        outstanding = newOutstanding,
                        // A freshly added charge settles in full by default.
                        amount = if (newOutstanding.startsWith("-")) f.amount else newOutstanding,
                        error = null,
                        addedCharges = f.addedCharges + draft,
                    )
                },
            )
        }
    }

    // Undoes a staged charge: voids it on the server when it was already synced,
    // backs it out of the open payment form's running totals and removes the row
    // from its added-charges list.
    private fun undoCharge(localId: String) {
        // The charge is looked up in the state's pendingCharges. An unknown localId does nothing.
        val draft = state.value.pendingCharges.firstOrNull { it.localId == localId } ?: return
        viewModelScope.launch {
            // The server void happens only when the store confirms the undo and the charge has a
            // server uid, meaning it was already synced.
            if (pendingCharges.undo(draft.localId)) {
                draft.serverUid?.let { uid ->
                    chargeCashbook.voidRemote(draft.chargeBookName, uid, draft.ledgerId)
                }
            }
        }
        // The form is updated straight away. It does not wait for the store undo or the remote
        // void above.
        setState {
            copy(
                paymentForm = paymentForm?.let { f ->
                    val newOutstanding = addMoney(f.outstanding ?: "0.00", negateMoney(draft.amount))
                    f.copy(
                        outstanding = newOutstanding,
                        amount = if (newOutstanding.startsWith("-")) f.amount else newOutstanding,
                        addedCharges = f.addedCharges.filterNot { it.localId == localId },
                    )
                },
            )
        }
    }

    // ---- Payment ----------------------------------------------------------

    private fun openPaymentSheet() {
        // With no balance loaded, outstanding shows 0.00 but the amount starts empty, so the user
        // has to type one.
        val s = state.value
        setState {
            copy(
                paymentForm = PaymentForm(
                    outstanding = s.balance?.outstanding ?: "0.00",
                    // Seed the amount with the outstanding balance — assume the
                    // parent settles in full, edit down for a part-payment.
                    amount = s.balance?.outstanding ?: "",
                ),
            )
        }
    }

    /**
     * The amount and note are sent as typed. On failure the error goes onto the currently open
     * payment form and is dropped if that form was dismissed.
     */
    private fun submitPayment() {
        val form = state.value.paymentForm ?: return
        val studentId = state.value.id
        setState { copy(paymentForm = form.copy(saving = true, error = null)) }
        viewModelScope.launch {
            recordPayment(studentId, form.amount, form.note).fold(
                onSuccess = {
                    setState { copy(paymentForm = null) }
                    load(studentId)
                },
                onFailure = {
                    setState { copy(paymentForm = paymentForm?.copy(saving = false, error = it.message)) }
                },
            )
        }
    }

}
