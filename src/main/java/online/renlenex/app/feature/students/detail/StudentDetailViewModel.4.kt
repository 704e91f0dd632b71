package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.repository.FeeRepository

internal class StudentDetailViewModel(
    private val studentId: Long,
    private val feeRepository: FeeRepository,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(StudentDetailState()) {

    private fun unassignService(assignmentId: Long) {
        viewModelScope.launch {
            when (val result = feeRepository.unassignService(studentId, assignmentId)) {
                is AppResult.Success -> setState {
                    copy(services = services.filterNot { it.assignmentId == assignmentId })
                }
                is AppResult.Failure -> setState { copy(error = result.error.message) }
            }
        }
    }

    private fun openDiscountForm() {
        // The form opens at once with no head names. If there is no current enrollment it stays
        // open that way, and no fetch runs.
        setState { copy(discountForm = DiscountForm()) }
        val enrollment = currentState.student?.currentEnrollment ?: return
        viewModelScope.launch {
            val result = feeRepository.structures(enrollment.classId, enrollment.academicYear, campusId())
            if (result is AppResult.Success) {
                val heads = result.data.flatMap { it.heads }.map { it.name }.distinct()
                // If the form was closed while the fetch ran, the null-safe copy keeps it closed.
                setState { copy(discountForm = discountForm?.copy(headNames = heads)) }
            }
        }
    }

    private fun submitDiscount() {
        val form = currentState.discountForm ?: return
        // Stops a second tap from sending a duplicate discount while one is in flight.
        if (form.isSubmitting) return
        val labelError = if (form.label.isBlank()) "Give it a name, e.g. Scholarship" else null
        val amount = form.value.trim().toDoubleOrNull()
        val valueError = when {
            amount == null || amount <= 0.0 -> "Enter an amount greater than 0"
            // Only percentages have an upper bound. A fixed amount just has to be above 0.
            form.kind == DiscountKind.PERCENT && amount > 100.0 -> "A percentage cannot exceed 100"
            else -> null
        }
        if (labelError != null || valueError != null) {
            setState { copy(discountForm = form.copy(labelError = labelError, valueError = valueError)) }
            return
        }

        setState { copy(discountForm = form.copy(isSubmitting = true, error = null)) }
        viewModelScope.launch {
            val result = feeRepository.addDiscount(
                studentId,
                form.label.trim(),
                form.kind,
                form.value.trim(),
                form.headNames.toList(),
            )
            when (result) {
                is AppResult.Success -> setState {
                    copy(discounts = discounts + result.data, discountForm = null)
                }
                is AppResult.Failure -> setState {
                    // This rebuilds the form as it was when submitted, so the user's input
                    // survives for a retry.
                    copy(discountForm = form.copy(isSubmitting = false, error = result.error.message))
                }
            }
        }
    }
}
