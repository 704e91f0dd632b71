/*
 * Runs the add-staff form: each edit intent copies one field into the state, a picked photo is
 * uploaded and its URL stored, and Submit validates, then sends a NewEmployee to the employee
 * repository. The request is built from a snapshot of the state taken at submit time, with trimmed
 * optional text turned into null when blank. On success it notifies DataChanges and emits a
 * Created effect with the employee number. On failure handleError maps backend field errors onto
 * the form. canSetSalary is read once, from the user signed in when the view model is built.
 */
package online.renlenex.app.feature.staff.add

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.dateFormatError
import online.renlenex.app.core.util.dobError
import online.renlenex.app.core.util.emailError
import online.renlenex.app.core.util.phoneError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.NewEmployee
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.UploadRepository

/**
 * Add-staff form. Fields are validated locally before the create call, backend `fieldErrors` are
 * mapped onto the form, and [AddStaffEffect.Created] (with the employee number) is sent on success.
 */
class AddStaffViewModel(
    private val employeeRepository: EmployeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
    private val uploadRepository: UploadRepository,
) : MviViewModel<AddStaffState, AddStaffIntent, AddStaffEffect>(
    AddStaffState(
        canSetSalary = authRepository.currentUser()?.can("MANAGE_PAYROLL") ?: false,
    ),
) {

    /**
     * Each edit copies only its own field and clears that field's error where it has one; first
     * name and salary also clear the general errorMessage.
     */
    override fun onIntent(intent: AddStaffIntent) {
        when (intent) {
            is AddStaffIntent.PhotoPicked            -> uploadPhoto(intent.bytes)
            is AddStaffIntent.FirstNameChanged        -> setState { copy(firstName = intent.value, firstNameError = null, errorMessage = null) }
            is AddStaffIntent.LastNameChanged         -> setState { copy(lastName = intent.value) }
            is AddStaffIntent.PhoneChanged            -> setState { copy(phone = intent.value, phoneError = null) }
            is AddStaffIntent.EmailChanged            -> setState { copy(email = intent.value, emailError = null) }
            is AddStaffIntent.DobChanged              -> setState { copy(dob = intent.value, dobError = null) }
            is AddStaffIntent.GenderChanged           -> setState { copy(gender = intent.value) }
            is AddStaffIntent.AddressChanged          -> setState { copy(address = intent.value) }
            is AddStaffIntent.FatherOrHusbandNameChanged -> setState { copy(fatherOrHusbandName = intent.value) }
            is AddStaffIntent.DesignationChanged      -> setState { copy(designation = intent.value) }
            is AddStaffIntent.JoiningDateChanged      -> setState { copy(joiningDate = intent.value, joiningDateError = null) }
            is AddStaffIntent.QualificationsChanged   -> setState { copy(qualifications = intent.value) }
            is AddStaffIntent.ExperienceChanged       -> setState { copy(experience = intent.value) }
            is AddStaffIntent.MonthlySalaryChanged    -> setState { copy(monthlySalary = intent.value, errorMessage = null) }
            is AddStaffIntent.SubjectsChanged         -> setState { copy(subjects = intent.value) }
            AddStaffIntent.Submit -> submit()
        }
    }

    private fun uploadPhoto(bytes: ByteArray) {
        // A second pick while an upload is in flight is dropped, not queued.
        if (currentState.isUploadingPhoto) return
        // The flag is set before launching, so the guard above holds at once.
        setState { copy(isUploadingPhoto = true, errorMessage = null) }
        viewModelScope.launch {
            // Both branches reset isUploadingPhoto; on failure any earlier photoUrl is kept.
            when (val r = uploadRepository.uploadImage(bytes)) {
                is AppResult.Success -> setState { copy(photoUrl = r.data, isUploadingPhoto = false) }
                is AppResult.Failure -> setState { copy(errorMessage = r.error.message, isUploadingPhoto = false) }
            }
        }
    }

    /** Only a super admin targets the active campus; otherwise null. */
    private fun campusId(): Long? =
        authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }

    private fun submit() {
        // The request is built from this snapshot, so edits made after Submit are not sent.
        val s = currentState
        // Stops a double tap from creating two employees.
        if (s.isSubmitting) return

        // Each helper gives null when its value passes; first name is the only required field
        // checked here.
        val firstNameError = if (s.firstName.isBlank()) "First name is required" else null
        val dobError = dobError(s.dob)
        val joiningErr = dateFormatError(s.joiningDate)
        val phoneError = phoneError(s.phone)
        val emailError = emailError(s.email)
        // All five error fields are overwritten together, so errors fixed since the last attempt
        // go back to null. For example, a blank first name with a valid phone sets firstNameError
        // and sets phoneError to null.
        if (listOfNotNull(firstNameError, dobError, joiningErr, phoneError, emailError).isNotEmpty()) {
            setState {
                copy(
                    firstNameError = firstNameError,
                    dobError = dobError,
                    joiningDateError = joiningErr,
                    phoneError = phoneError,
                    emailError = emailError,
                )
            }
            // No network call is made and isSubmitting stays false.
            return
        }

        setState { copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            // firstName is only trimmed, since validation already ruled out blank. Other text
            // fields become null when blank after trimming, and campusId() is evaluated at call
            // time.
            val result = employeeRepository.create(
                NewEmployee(
                    firstName = s.firstName.trim(),
                    lastName = s.lastName.trim().takeIf { it.isNotBlank() },
                    phone = s.phone.trim().takeIf { it.isNotBlank() },
                    email = s.email.trim().takeIf { it.isNotBlank() },
                    dob = s.dob.trim().takeIf { it.isNotBlank() },
                    gender = s.gender,
                    address = s.address.trim().takeIf { it.isNotBlank() },
                    photoUrl = s.photoUrl,
                    designation = s.designation.trim().takeIf { it.isNotBlank() },
                    joiningDate = s.joiningDate.trim().takeIf { it.isNotBlank() },
                    qualifications = s.qualifications.trim().takeIf { it.isNotBlank() },
                    fatherOrHusbandName = s.fatherOrHusbandName.trim().takeIf { it.isNotBlank() },
                    experience = s.experience.trim().takeIf { it.isNotBlank() },
                    monthlySalary = s.monthlySalary.trim().takeIf { it.isNotBlank() },
                    subjects = splitSubjects(s.subjects),
                ),
                campusId = campusId(),
            )
            when (result) {
                is AppResult.Success -> {
                    // The form fields are left as they are; the Created effect is what tells the
                    // screen to finish.
                    setState { copy(isSubmitting = false) }
                    // Broadcast so any open staff list can re-fetch.
                    dataChanges.notifyStaffChanged()
                    sendEffect(AddStaffEffect.Created(result.data.employeeNo))
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    /**
     * These keys must match those read in handleError, or a mapped error would also show in the
     * general slot.
     */
    private companion object {
        // fieldErrors keys the form handles explicitly; everything else is surfaced as a general message.
        val MAPPED_FIELDS = setOf("person.firstName", "person.dob", "joiningDate")
    }

    /**
     * Maps a failure onto the form. Backend `fieldErrors` (`person.firstName`, `person.dob`, `joiningDate`)
     * go to their fields; any other field error is surfaced too. A non-field message shows in the general slot.
     */
    private fun handleError(error: DomainError) {
        if (error is DomainError.Validation) {
            setState {
                // A missing key gives null, so each failure replaces earlier field errors instead
                // of adding to them.
                val nameErr = error.fieldErrors["person.firstName"]
                val dobErr = error.fieldErrors["person.dob"]
                val joiningErr = error.fieldErrors["joiningDate"]
                // Surface ANY non-mapped field error so it isn't silently dropped.
                val other = error.fieldErrors.entries.firstOrNull { it.key !in MAPPED_FIELDS }
                // Only the first non-mapped entry is shown. For example, {person.dob=bad,
                // phone=invalid} sets dobError to "bad" and errorMessage to "phone: invalid". With
                // only mapped keys, errorMessage is null; with no keys, error.message is shown.
                val general = when {
                    other != null -> "${other.key}: ${other.value}"
                    // The general message is shown only when there are no field errors at all.
                    error.fieldErrors.isEmpty() -> error.message
                    else -> null
                }
                copy(
                    isSubmitting = false,
                    firstNameError = nameErr,
                    dobError = dobErr,
                    joiningDateError = joiningErr,
                    errorMessage = general,
                )
            }
        } else {
            // Field errors from an earlier attempt are left as they were.
            setState { copy(isSubmitting = false, errorMessage = error.message) }
        }
    }
}

/** The comma-separated subjects text as a list: "Maths, Science" gives [Maths, Science]; blanks are dropped. */
fun splitSubjects(text: String): List<String> = text.split(',').map { it.trim() }.filter { it.isNotEmpty() }
