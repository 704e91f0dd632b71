/*
 * Immutable snapshot of the add-staff form, used as a UiState: each input is kept as raw text,
 * next to per-field error messages, a general error and flags for photo upload and submission.
 * Being a data class, it can be changed with copy() to produce the next state.
 */
package online.renlenex.app.feature.staff.add

import online.renlenex.app.core.mvi.UiState

/**
 * The defaults describe an empty form: blank strings, null optional values and errors, and false
 * flags, with designation preset to Teacher.
 */
data class AddStaffState(
    val canSetSalary: Boolean = false,

    // Photo
    val photoUrl: String? = null,
    val isUploadingPhoto: Boolean = false,

    // Personal fields
    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    val email: String = "",
    val dob: String = "",
    val gender: String? = null,
    val address: String = "",
    val fatherOrHusbandName: String = "",

    // Employment fields
    val designation: String = "Teacher",
    val joiningDate: String = "",
    val qualifications: String = "",
    val experience: String = "",
    val monthlySalary: String = "",
    val subjects: String = "",

    // UI state
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val firstNameError: String? = null,
    val dobError: String? = null,
    val joiningDateError: String? = null,
    val phoneError: String? = null,
    val emailError: String? = null,
) : UiState
