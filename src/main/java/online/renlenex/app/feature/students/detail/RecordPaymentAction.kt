/*
 * Turns a payment form and its added charges into a new payment, records it, then updates view
 * model state. Success clears both forms, shows the receipt and reloads fees; failure keeps the
 * form with an error.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.NewPayment

internal class RecordPaymentAction(
    private val form: PaymentForm,
    private val viewModel: StudentDetailViewModel,
) {
    suspend fun run() {
        val charges =
            form.addedCharges.map {
                NewChargeLine(it.chargeItemId, it.name, it.amount, it.note, it.store)
            }
        val payment =
            NewPayment(
                studentId = viewModel.studentId,
                amount = form.amount.trim(),
                mode = form.mode,
                charges = charges,
            )
        // On failure the form is copied, so its idempotency key is kept and a retry sends the same
        // key.
        when (
            val r = viewModel.feeRepository.recordPayment(payment, form.idempotencyKey)
        ) {
            is AppResult.Success -> {
                viewModel.setState {
                    it.copy(
                        paymentForm = null,
                        receipt = r.data,
                        chargeForm = null,
                    )
                }
                viewModel.reloadFees()
                // The store change notice is sent only if at least one charge line carries a
                // store.
                if (charges.any { it.store != null }) viewModel.dataChanges.notifyStoreChanged()
            }
            is AppResult.Failure ->
                viewModel.setState {
                    it.copy(paymentForm = form.copy(isSubmitting = false, error = viewModel.paymentError(r.error)))
                }
        }
    }
}
