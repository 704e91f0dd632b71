package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.NewConcession
import online.renlenex.app.domain.model.NewPayment
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.feature.messaging.reachedNobody
import online.renlenex.app.feature.messaging.summarize

class StudentDetailViewModel(
    private val studentId: Long,
    private val studentRepository: StudentRepository,
    private val feeRepository: FeeRepository,
    private val dataChanges: DataChanges,
    private val notificationRepository: NotificationRepository,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(
        StudentDetailState(isLoading = true),
    ) {

    // ─────────────────────────────────────────────────────────────────────
    // Payments & outstanding + concession
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Reload balance + payment history. Entered record-collect or concession
     * input is preserved — only the loaded facts are replaced. Nothing changes
     * unless both requests succeed.
     */
    private fun reloadFees() {
        viewModelScope.launch {
            // Both requests start before either is awaited, so the balance and ledger loads run at
            // the same time.
            val balanceResult = async { studentRepository.balance(studentId) }
            val ledgerResult = async { feeRepository.ledger(studentId) }
            val balance = balanceResult.await()
            val ledger = ledgerResult.await()
            // If either request fails, the state is left as it was and feesError is not set, so
            // the old figures stay on screen.
            if (balance is AppResult.Success && ledger is AppResult.Success) {
                setState { copy(outstanding = balance.data, ledger = ledger.data, feesError = null) }
            }
        }
    }

    private fun submitPayment() {
        val form = currentState.paymentForm ?: return
        if (form.isSubmitting) return
        val amount = form.amount.trim()
        val amountError = when {
            amount.isBlank() -> "Amount is required"
            !isPositiveAmount(amount) -> "Enter a valid amount, e.g. 2500 or 2500.00"
            else -> null
        }
        if (amountError != null) {
            setState { submitPaymentLambda0(form, amountError) }
            return
        }
        val outstanding = form.outstanding?.toDoubleOrNull()
        // An unparsable amount becomes 0.0, which can never trigger the advance confirmation.
        val entered = amount.toDoubleOrNull() ?: 0.0
        // Paying more than the outstanding leaves an advance, which has to be confirmed first.
        val createsAdvance = outstanding != null && entered > outstanding + 0.001
        if (createsAdvance) {
            setState { submitPaymentLambda1(form) }
            return
        }
        recordPayment()
    }

    private fun recordPayment() {
        val form = currentState.paymentForm ?: return
        // This is checked again because recordPayment reads the form from the current state, and a
        // submission may already be in flight.
        if (form.isSubmitting) return
        setState { recordPaymentLambda0(form) }
        viewModelScope.launch {
            val result = feeRepository.collect(
                NewPayment(
                    studentId = studentId,
                    amount = form.amount.trim(),
                    paidForMonth = form.month.ifBlank { null },
                    method = form.method,
                    reference = form.reference.trim().takeIf { it.isNotBlank() },
                    notes = form.notes.trim().takeIf { it.isNotBlank() },
                    receivedAtMs = form.receivedAtMs,
                ),
            )
            when (result) {
                is AppResult.Success -> {
                    setState { copy(paymentForm = null, justMarkedPaid = result.data) }
                    // The form is cleared first, and then the payment is announced to other
                    // listeners.
                    dataChanges.notifyPaymentRecorded()
                }
                is AppResult.Failure -> {
                    // The amount message goes to amountError. The month message is taken from
                    // "month" first, then "paidForMonth", and otherwise from the first other
                    // field. Errors that are not validation errors show their message as formError
                    // with no amountError.
                    val (fieldError, formError) = when (result.error) {
                        is DomainError.Validation ->
                            result.error.fieldErrors
                                .toList()
                                .let { mapping ->
                                    val amount = mapping.firstOrNull { it.first == "amount" }?.second
                                    val month = mapping.firstOrNull { it.first == "month" }?.second
                                        ?: mapping.firstOrNull { it.first == "paidForMonth" }?.second
                                    val other = mapping
                                        .filterNot { it.first == "amount" || it.first == "month" || it.first == "paidForMonth" }
                                        .map { it.second }
                                        .firstOrNull()
                                    amount to (month ?: other)
                                }
                        else -> null to result.error.message
                    }
                    // This updates whatever form is open now, not the captured snapshot. If the
                    // form was closed meanwhile, it stays null.
                    setState {
                        copy(
                            paymentForm = paymentForm?.copy(
                                isSubmitting = false,
                                amountError = fieldError,
                                formError = formError,
                            ),
                        )
                    }
                }
            }
        }
    }

    private fun sendReceiptSms(paymentId: Long) {
        // This stops a second receipt send while one is still pending.
        if (currentState.isSendingReceiptSms) return
        setState { sendReceiptSmsLambda0() }
        viewModelScope.launch {
            when (val result = notificationRepository.notifyReceipt(paymentId)) {
                is AppResult.Success -> setState {
                    copy(
                        isSendingReceiptSms = false,
                        receiptSmsNotice = result.data.summarize(),
                        receiptSmsNothingReached = result.data.reachedNobody,
                    )
                }
                is AppResult.Failure -> setState {
                    copy(
                        isSendingReceiptSms = false,
                        receiptSmsNotice = result.error.message,
                        receiptSmsNothingReached = true,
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
                        outstanding = balance.data,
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
            !isPositiveAmount(amount) -> "Enter a valid amount, e.g. 500 or 500.00"
            else -> null
        }
        if (amountError != null) {
            setState { submitConcessionLambda0(form, amountError) }
            return
        }
        // Validation passed, so the form is marked as submitting before the request, which blocks
        // repeat submits.
        setState { submitConcessionLambda1(form) }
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
                    dataChanges.notifyStudentsChanged()
                }
                is AppResult.Failure -> {
                    setState {
                        copy(
                            concessionForm = form.copy(
                                isSubmitting = false,
                                formError = paymentError(result.error),
                            ),
                        )
                    }
                }
            }
        }
    }

    /** First field-level message of a validation error, else the error's own message. */
    private fun paymentError(error: DomainError): String =
        if (error is DomainError.Validation) {
            // Which field counts as "first" depends on the iteration order of the fieldErrors map.
            // An empty map falls back to the error's own message.
            error.fieldErrors.values.firstOrNull() ?: error.message
        } else {
            error.message
        }
}
