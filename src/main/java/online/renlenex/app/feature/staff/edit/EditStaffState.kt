/*
 * Holds the immutable screen state for editing an employee record: loading and submitting flags,
 * photo upload progress, every form field kept as raw text, and validation messages for single
 * fields next to a general error message.
 */
package online.renlenex.app.feature.staff.edit

import online.renlenex.app.core.mvi.UiState

/**
 * A default instance describes the screen before any data arrives, with isLoading set to true,
 * status set to ACTIVE and empty text fields, while nullable fields such as gender, photoUrl and
 * the error messages use null for absent. Each property is a val, so a change means building a
 * copy.
 */
data class EditStaffState(
    val canSetSalary: Boolean = false,
    val isLoading: Boolean = true,
    val loadError: String? = null,

    val employeeNo: String = "",

    val photoUrl: String? = null,
    val isUploadingPhoto: Boolean = false,

    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    val email: String = "",
    val dob: String = "",
    val gender: String? = null,
    val address: String = "",
    val fatherOrHusbandName: String = "",

    val designation: String = "",
    val joiningDate: String = "",
    val status: String = "ACTIVE",
    val qualifications: String = "",
    val experience: String = "",
    val monthlySalary: String = "",
    val subjects: String = "",

    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,

    val firstNameError: String? = null,
    val dobError: String? = null,
    val joiningDateError: String? = null,
    val phoneError: String? = null,
    val emailError: String? = null,
) : UiState
