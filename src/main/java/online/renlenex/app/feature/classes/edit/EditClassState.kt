/*
 * Holds the edit-class form as one immutable snapshot: load status, raw text fields, teacher
 * choices, submit progress and per-field error messages.
 */
package online.renlenex.app.feature.classes.edit

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.EmployeeSummary

data class EditClassState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val name: String = "",
    val section: String = "",
    val academicYear: String = "",
    val monthlyFee: String = "",
    val teachers: List<EmployeeSummary> = emptyList(),
    val classTeacherId: Long? = null,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val nameError: String? = null,
    val monthlyFeeError: String? = null,
    val classTeacherError: String? = null,
) : UiState
