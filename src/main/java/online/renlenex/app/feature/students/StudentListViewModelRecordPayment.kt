package online.renlenex.app.feature.students

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.NewPayment

internal suspend fun StudentListViewModel.recordPayment(form: CollectSheet) {
    val charges = form.addedCharges.map {
        NewChargeLine(it.chargeItemId, it.name, it.amount, it.note, it.store)
    }
    val payment = NewPayment(form.studentId, form.amount.trim(), form.mode, charges = charges)
    // The form's idempotency key goes with the payment. On failure the form stays open with its
    // key unchanged, so a retry resends the same key.
    when (val res = feeRepository.recordPayment(payment, form.idempotencyKey)) {
        is AppResult.Success -> {
            // lastCharges is cleared only after a successful payment.
            setState { s -> s.copy(collectSheet = null, receipt = res.data, lastCharges = null, isCollecting = false) }
            dataChanges.notifyStudentsChanged()
            if (charges.any { it.store != null }) dataChanges.notifyStoreChanged() // stock changed
            reload()
            loadSummary()
        }
        is AppResult.Failure -> setState { s -> s.copy(collectSheet = form.copy(isSubmitting = false, error = res.error.message)) }
    }
}
