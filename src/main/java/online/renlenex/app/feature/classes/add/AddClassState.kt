/*
 * Holds the add-class form as one immutable snapshot: raw field text, the teacher choices, a
 * submitting flag, and error messages per field plus a general one.
 */
package online.renlenex.app.feature.classes.add

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.EmployeeSummary

data class AddClassState(
    val name: String = "",
    val section: String = "",
    val academicYear: String = "",
    val monthlyFee: String = "",
    val teachers: List<EmployeeSummary> = emptyList(),
    val classTeacherId: Long? = null,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val nameError: String? = null,
    val academicYearError: String? = null,
    val monthlyFeeError: String? = null,
    val classTeacherError: String? = null,
) : UiState
