/*
 * Submits the collect sheet as a payment, with its added charges as NewChargeLine entries. Success
 * closes the sheet, shows the receipt, sends change notifications and reloads. Failure keeps the
 * sheet open, no longer submitting, with the error message.
 */
package online.renlenex.app.feature.students

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.NewPayment

internal suspend fun StudentListViewModel.recordPayment(form: CollectSheet) {
    val charges = form.addedCharges.map {
        NewChargeLine(it.chargeItemId, it.name, it.amount, it.note, it.store)
    }
    val payment = NewPayment(form.studentId, form.amount.trim(), form.mode, charges = charges)
    // On failure the sheet is kept through form.copy, so its idempotencyKey goes out again if the
    // same sheet is resubmitted.
    when (val res = feeRepository.recordPayment(payment, form.idempotencyKey)) {
        is AppResult.Success -> {
            // The sheet closes and the receipt shows; the list and summary reload for the new balance.
            setState { s -> s.copy(collect = null, receipt = res.data) }
            dataChanges.notifyStudentsChanged()
            if (charges.any { it.store != null }) dataChanges.notifyStoreChanged() // stock changed
            reload()
            loadSummary()
        }
        is AppResult.Failure -> setState { s -> s.copy(collect = form.copy(isSubmitting = false, error = res.error.message)) }
    }
}
