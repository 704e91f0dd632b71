package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.repository.FeeRepository

class StudentDetailViewModel(
    private val studentId: Long,
    private val feeRepository: FeeRepository,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(StudentDetailState()) {

    private fun deleteDiscount(id: Long) {
        viewModelScope.launch {
            // The discount is dropped from local state only after the repository call succeeds. On
            // failure the list stays as it was and only errorMessage changes.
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
        viewModelScope.launch {
            when (val result = feeRepository.receiptHtml(paymentId, format)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenReceipt(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * Bills reuse the OpenReceipt effect, so the viewer gets invoice HTML the same way it gets
     * receipt HTML.
     */
    private fun printBill(invoiceId: Long) {
        viewModelScope.launch {
            when (val result = feeRepository.invoiceHtml(invoiceId)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenReceipt(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * Dues are fetched by the studentId fixed at construction, not by a passed id.
     */
    private fun printDues() {
        viewModelScope.launch {
            when (val result = feeRepository.duesHtml(studentId)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenReceipt(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * The group id, not studentId, picks the family receipt. A failure sets errorMessage and sends
     * no effect.
     */
    private fun printFamilyReceipt(groupId: Long, format: ReceiptFormat) {
        viewModelScope.launch {
            when (val result = feeRepository.familyReceiptHtml(groupId, format)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenReceipt(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }
}
