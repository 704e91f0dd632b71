package online.renlenex.app.feature.payroll

import online.renlenex.app.domain.model.AppResult

/** Records a payment for one line or for several lines at once. */
internal suspend fun SalaryRunViewModel.runPayment(draft: PaymentDraft) {
    // A blank or whitespace-only reference is sent as null.
    val reference = draft.reference.trim().ifEmpty { null }
    val result = if (draft.single) {
        // single() throws unless the draft holds exactly one line id.
        payrollRepository.recordPayment(runId, draft.lineIds.single(), draft.paidOn, draft.mode, reference)
    } else {
        payrollRepository.recordPayments(runId, draft.lineIds.toList(), draft.paidOn, draft.mode, reference)
    }
    // One id gives "Marked paid"; three give "3 people marked paid".
    val n = draft.lineIds.size
    when (result) {
        is AppResult.Success -> {
            setState { it.copy(payment = null) }
            apply(result.data)
            // Reopen the open line sheet so it shows the updated line.
            currentState.editor?.let { openLine(it.lineId) }
            dataChanges.notifyPayrollChanged()
            sendEffect(SalaryRunEffect.Message(if (n == 1) "Marked paid" else "$n people marked paid"))
        }
        is AppResult.Failure -> setState {
            // On failure the sheet stays open with its error. If it was already closed, payment
            // stays null.
            it.copy(payment = it.payment?.copy(saving = false, error = result.error.message))
        }
    }
}
