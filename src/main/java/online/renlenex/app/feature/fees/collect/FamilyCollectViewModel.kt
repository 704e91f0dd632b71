/*
 * Screen state holder for taking one payment from a guardian and spreading it over that guardian's
 * children. Load fetches the family's dues, builds one allocation per child and creates an
 * idempotency key. The user then types a total, can ask the backend for a suggested split, and can
 * add pending charges from a form or from store picks. Those charges raise totalDue and the
 * child's currentDue locally until Submit sends the payment lines, the charges, the mode and the
 * key together. The receipt that comes back is what enables sending the receipt SMS and printing.
 */
package online.renlenex.app.feature.fees.collect

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlin.math.absoluteValue
import kotlin.uuid.Uuid
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.addMoney
import online.renlenex.app.core.util.negateMoney
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.FamilyPaymentLine
import online.renlenex.app.domain.model.NewFamilyChargeLine
import online.renlenex.app.domain.model.NewFamilyPayment
import online.renlenex.app.domain.model.PendingCharge
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.feature.messaging.reachedNobody
import online.renlenex.app.feature.messaging.summarize
import online.renlenex.app.feature.store.StorePick

/**
 * guardianId selects whose dues are loaded and paid. anchorStudentId is the child chosen first in
 * the charge form, and the child who gets any leftover from a suggested split.
 */
class FamilyCollectViewModel(
    private val guardianId: Long,
    private val anchorStudentId: Long,
    private val feeRepository: FeeRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
    private val dataChanges: DataChanges,
    private val notificationRepository: NotificationRepository,
) : MviViewModel<FamilyCollectState, FamilyCollectIntent, FamilyCollectEffect>(FamilyCollectState()) {

    /**
     * Each edit intent changes only its own fields through setState, so it never cancels a request
     * that is in flight. The amount and total edits also clear errorMessage, so an old validation
     * message goes away once the user types.
     */
    override fun onIntent(intent: FamilyCollectIntent) {
        when (intent) {
            FamilyCollectIntent.Load -> load()
            is FamilyCollectIntent.TotalReceivedChanged ->
                setState { it.copy(totalReceived = intent.value, errorMessage = null) }
            FamilyCollectIntent.SuggestSplit -> suggest()
            is FamilyCollectIntent.AmountChanged ->
                setState { s ->
                    s.copy(
                        children = s.children.map {
                            // Only the matching child is replaced. An unknown studentId leaves
                            // every allocation as it was.
                            if (it.studentId == intent.studentId) it.copy(amount = intent.value) else it
                        },
                        errorMessage = null,
                    )
                }
            is FamilyCollectIntent.ModeChanged ->
                setState { it.copy(mode = intent.mode) }
            FamilyCollectIntent.Submit -> submit()
            FamilyCollectIntent.SendReceiptSms -> sendReceiptSms()
            is FamilyCollectIntent.PrintReceipt -> printReceipt(intent.format)
            // Dismissing the receipt closes the whole screen, because the payment has already been
            // recorded by then.
            FamilyCollectIntent.ReceiptDismissed -> sendEffect(FamilyCollectEffect.Close)
            FamilyCollectIntent.AddChargeClicked -> openChargeForm()
            is FamilyCollectIntent.ChargeStudentSelected ->
                setState { it.copy(chargeForm = it.chargeForm?.copy(selectedStudentId = intent.studentId)) }
            is FamilyCollectIntent.ChargeItemSelected -> selectChargeItem(intent.itemId)
            is FamilyCollectIntent.ChargeNameChanged ->
                setState { it.copy(chargeForm = it.chargeForm?.copy(name = intent.value, error = null)) }
            is FamilyCollectIntent.ChargeAmountChanged ->
                setState { it.copy(chargeForm = it.chargeForm?.copy(amount = intent.value, error = null)) }
            is FamilyCollectIntent.ChargeNoteChanged ->
                setState { it.copy(chargeForm = it.chargeForm?.copy(note = intent.value)) }
            FamilyCollectIntent.ChargeSubmit -> submitCharge()
            // Dropping the form throws away its typed values and its catalog. The next
            // AddChargeClicked starts a fresh form and fetches the catalog again.
            FamilyCollectIntent.ChargeDismissed ->
                setState { it.copy(chargeForm = null) }
            is FamilyCollectIntent.UndoCharge -> undoCharge(intent.localId)
            is FamilyCollectIntent.StorePicked -> addStorePick(intent.pick)
        }
    }

    /**
     * Reverses what submitCharge or addStorePick did for one pending charge. It removes the
     * charge, then adds the negated amount to both totalDue and the owning child's currentDue. An
     * unknown localId makes no change.
     */
    private fun undoCharge(localId: String) {
        val charge = currentState.addedCharges.find { it.localId == localId } ?: return
        setState { s ->
            s.copy(
                addedCharges = s.addedCharges.filterNot { it.localId == localId },
                totalDue = addMoney(s.totalDue, negateMoney(charge.amount)),
                children = s.children.map { ch ->
                    if (ch.studentId == charge.studentId) {
                        ch.copy(currentDue = addMoney(ch.currentDue, negateMoney(charge.amount)))
                    } else ch
                },
            )
        }
    }

    /** Only a super admin scopes requests to the active campus; other users send no campus. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    /**
     * The form opens on the anchor student if that student is among the loaded children, otherwise
     * on the first child. With no children it does not open at all.
     */
    private fun openChargeForm() {
        val anchor = currentState.children.find { it.studentId == anchorStudentId }?.studentId
            ?: currentState.children.firstOrNull()?.studentId ?: return
        setState { it.copy(chargeForm = FamilyChargeForm(selectedStudentId = anchor)) }
        viewModelScope.launch {
            // The catalog result is applied through chargeForm?.copy, so if the form was dismissed
            // before the request returns, it is not reopened.
            when (val result = feeRepository.chargeItems(campusId = campusId(), activeOnly = true)) {
                is AppResult.Success ->
                    setState { s -> s.copy(chargeForm = s.chargeForm?.copy(catalog = result.data, isLoadingCatalog = false)) }
                is AppResult.Failure ->
                    setState { s -> s.copy(chargeForm = s.chargeForm?.copy(isLoadingCatalog = false)) }
            }
        }
    }

    private fun selectChargeItem(itemId: Long) {
        val form = currentState.chargeForm ?: return
        // A negative id means "no catalog item". It clears the selection but keeps the name and
        // amount the user typed.
        if (itemId < 0) {
            setState { it.copy(chargeForm = form.copy(selectedItemId = null, error = null)) }
            return
        }
        // An id missing from the loaded catalog is ignored.
        val item = form.catalog.find { it.id == itemId } ?: return
        // Picking an item overwrites the name. The amount becomes the item's defaultAmount, or
        // stays as typed when the item has none.
        setState {
            it.copy(
                chargeForm = form.copy(
                    selectedItemId = itemId,
                    name = item.name,
                    amount = item.defaultAmount ?: form.amount,
                    error = null,
                ),
            )
        }
    }

    /**
     * Validates the form, then turns it into a locally held PendingCharge that nothing sends until
     * submit.
     */
    private fun submitCharge() {
        val form = currentState.chargeForm ?: return
        val name = form.name.trim()
        val amount = form.amount.trim()
        val error = when {
            name.isBlank() -> "Pick an item or enter a name"
            // A null parse and a non-positive value both fail this check. For example, "800"
            // passes, while "0", "-5" and "abc" all show the error.
            amount.toDoubleOrNull()?.let { it > 0 } != true -> "Enter a valid amount, e.g. 800"
            else -> null
        }
        if (error != null) {
            setState { it.copy(chargeForm = form.copy(error = error)) }
            return
        }
        // The random localId is the handle that UndoCharge uses. chargeItemId stays null when the
        // name was typed instead of picked.
        val charge = PendingCharge(
            localId = Uuid.random().toString(),
            studentId = form.selectedStudentId,
            chargeItemId = form.selectedItemId,
            name = name,
            amount = amount,
            note = form.note.trim().takeIf { it.isNotBlank() },
        )
        // The charge is added to both totals in one state update, which closes the form.
        setState { s ->
            s.copy(
                addedCharges = s.addedCharges + charge,
                totalDue = addMoney(s.totalDue, charge.amount),
                children = s.children.map {
                    if (it.studentId == charge.studentId) it.copy(currentDue = addMoney(it.currentDue, charge.amount)) else it
                },
                chargeForm = null,
            )
        }
    }

    /**
     * A pick with no studentId goes to the first child. With no children the pick is dropped.
     */
    private fun addStorePick(pick: StorePick) {
        val studentId = pick.studentId ?: currentState.children.firstOrNull()?.studentId ?: return
        // Setting store to the sale is what later makes a successful submit also report a store
        // change.
        val charge = PendingCharge(
            localId = Uuid.random().toString(),
            studentId = studentId,
            chargeItemId = null,
            name = pick.name,
            amount = pick.amount,
            note = null,
            store = pick.sale,
        )
        setState { s ->
            s.copy(
                addedCharges = s.addedCharges + charge,
                totalDue = addMoney(s.totalDue, charge.amount),
                children = s.children.map {
                    if (it.studentId == studentId) it.copy(currentDue = addMoney(it.currentDue, charge.amount)) else it
                },
            )
        }
    }

    /**
     * Needs a recorded receipt. The isSendingReceiptSms check stops a second send while one is
     * running.
     */
    private fun sendReceiptSms() {
        val groupId = currentState.receipt?.paymentGroupId ?: return
        if (currentState.isSendingReceiptSms) return
        // The previous outcome is cleared so the UI shows only this attempt.
        setState { it.copy(isSendingReceiptSms = true, receiptSmsResult = null, receiptSmsFailed = false) }
        viewModelScope.launch {
            when (val result = notificationRepository.notifyFamilyReceipt(groupId)) {
                is AppResult.Success -> setState {
                    // A successful call is still marked as failed when the summary says nobody was
                    // reached.
                    it.copy(
                        isSendingReceiptSms = false,
                        receiptSmsResult = result.data.summarize(),
                        receiptSmsFailed = result.data.reachedNobody,
                    )
                }
                is AppResult.Failure -> setState {
                    it.copy(isSendingReceiptSms = false, receiptSmsResult = result.error.message, receiptSmsFailed = true)
                }
            }
        }
    }

    /**
     * There is no in-flight guard here, so repeated taps each fetch and open a document.
     */
    private fun printReceipt(format: ReceiptFormat) {
        val groupId = currentState.receipt?.paymentGroupId ?: return
        viewModelScope.launch {
            when (val result = feeRepository.familyReceiptHtml(groupId, format)) {
                is AppResult.Success -> sendEffect(FamilyCollectEffect.OpenReceiptDoc(result.data))
                is AppResult.Failure -> setState { it.copy(errorMessage = result.error.message) }
            }
        }
    }

    private fun load() {
        // Replacing the whole state discards any typed amounts, pending charges and receipt from
        // before.
        setState { FamilyCollectState(isLoading = true) }
        viewModelScope.launch {
            // Passing null as the total asks only for the dues, with no suggested split.
            when (val result = feeRepository.familyDues(guardianId, null)) {
                is AppResult.Success -> setState {
                    it.copy(
                        isLoading = false,
                        guardianName = result.data.guardianName,
                        totalDue = result.data.totalDue,
                        children = result.data.children.map { child ->
                            ChildAllocation(
                                studentId = child.studentId,
                                name = child.studentName,
                                photoUrl = child.photoUrl,
                                admissionNo = child.admissionNo,
                                className = child.className,
                                currentDue = child.currentDue,
                            )
                        },
                        idempotencyKey = Uuid.random().toString(),
                    )
                }
                is AppResult.Failure -> setState { it.copy(isLoading = false, errorMessage = result.error.message) }
            }
        }
    }

    /** Asks the backend to split the total received across the children, then fills in the amounts. */
    private fun suggest() {
        val totalText = currentState.totalReceived.trim()
        // Text that cannot be parsed counts as 0 and shows the error. When it does parse, the
        // trimmed text itself is what gets sent to the backend.
        val total = totalText.toDoubleOrNull() ?: 0.0
        if (total <= 0) {
            setState { it.copy(errorMessage = "Enter the total received to suggest a split") }
            return
        }
        setState { it.copy(errorMessage = null) }
        viewModelScope.launch {
            when (val result = feeRepository.familyDues(guardianId, totalText)) {
                is AppResult.Success -> {
                    // Pending charges are added on top of the backend's suggestion for each child.
                    val extraByStudent = currentState.addedCharges
                        .groupBy { it.studentId }
                        .mapValues { (_, charges) -> charges.sumOf { it.amount.toDoubleOrNull() ?: 0.0 } }
                    // Each child's target is the backend's suggestion plus that child's pending
                    // charges. For example, with a total of 5000, suggestions of 3000 and 1500,
                    // and an 800 charge on the second child, the targets are 3000 and 2300.
                    val suggestions = result.data.children.associate { child ->
                        child.studentId to (child.suggested.toDoubleOrNull() ?: 0.0) +
                            (extraByStudent[child.studentId] ?: 0.0)
                    }
                    // Any amount left over goes to the anchor student, or to the first child if the anchor is absent.
                    val used = suggestions.values.sum()
                    // In that example, used is 5300 and residual is -300, so nothing is added.
                    // With a total of 5000, suggestions of 2000 and 1500 and no charges, residual
                    // is 1500 and the anchor gets 3500.
                    val residual = total - used
                    // Only children returned by the backend can be chosen. An empty list gives
                    // null, and then no child receives the residual.
                    val anchorId = when {
                        anchorStudentId in suggestions -> anchorStudentId
                        else -> result.data.children.firstOrNull()?.studentId
                    }
                    setState { s ->
                        s.copy(
                            children = s.children.map { alloc ->
                                val base = suggestions[alloc.studentId] ?: 0.0
                                val amount = if (alloc.studentId == anchorId && residual > 0) base + residual else base
                                // Non-positive results become empty text, so submit leaves those
                                // children out.
                                alloc.copy(amount = if (amount > 0) money2(amount) else "")
                            },
                        )
                    }
                }
                is AppResult.Failure -> setState { it.copy(errorMessage = result.error.message) }
            }
        }
    }

    // Rounds to 2 decimals and formats through whole paise, independent of locale.
    private fun money2(value: Double): String {
        // Example: 1234.567 becomes 123457 paise and is formatted as "1234.57", while 0.05 becomes
        // "0.05". Here it is only called with positive amounts.
        val paise = kotlin.math.round(value * 100).toLong()
        return "${paise / 100}.${(paise % 100).absoluteValue.toString().padStart(2, '0')}"
    }

    private fun submit() {
        // A payment line is made only for a child whose trimmed amount parses to more than 0. The
        // trimmed text is sent as written.
        val payments = currentState.children.mapNotNull {
            val amount = it.amount.trim()
            if ((amount.toDoubleOrNull() ?: 0.0) > 0) FamilyPaymentLine(it.studentId, amount) else null
        }
        // Pending charges alone cannot be submitted; at least one child must have a positive
        // amount.
        if (payments.isEmpty()) {
            setState { it.copy(errorMessage = "Enter an amount for at least one child") }
            return
        }
        setState { it.copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            // The request is built from currentState when the coroutine runs. It carries every
            // pending charge, whether or not that child has a payment line.
            val newFamilyPayment = NewFamilyPayment(
                guardianId = guardianId,
                lines = payments,
                charges = currentState.addedCharges.map {
                    NewFamilyChargeLine(
                        studentId = it.studentId,
                        chargeItemId = it.chargeItemId,
                        name = it.name,
                        amount = it.amount,
                        note = it.note,
                        store = it.store,
                    )
                },
                mode = currentState.mode,
            )
            when (val result = feeRepository.recordFamilyPayment(newFamilyPayment, currentState.idempotencyKey)) {
                is AppResult.Success -> {
                    // Student balances changed; store data too when a store sale was included.
                    dataChanges.notifyStudentsChanged()
                    // The store change is reported only when at least one charge came from a store
                    // pick.
                    if (newFamilyPayment.charges.any { ccc -> ccc.store != null }) dataChanges.notifyStoreChanged()
                    // Setting receipt is what turns on the SMS and print actions, which read its
                    // paymentGroupId.
                    setState { it.copy(isSubmitting = false, receipt = result.data) }
                }
                is AppResult.Failure -> setState { it.copy(isSubmitting = false, errorMessage = result.error.message) }
            }
        }
    }
}
