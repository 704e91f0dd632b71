/*
 * Drives an edit-employee screen: it loads one employee's detail into editable string state,
 * applies user edits, uploads a new photo, and validates and submits the changes. Each UI intent
 * goes through onIntent, which either copies the state or starts a coroutine that calls a
 * repository and writes the result back into state. The screen can only submit meaningfully after
 * load has filled the form, and photoUrl from an upload is kept only in state until submit sends
 * it. A successful save notifies DataChanges and emits a Saved effect, while server validation
 * errors are spread across field errors and a general message.
 */
package online.renlenex.app.feature.staff.edit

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
import online.renlenex.app.domain.model.EditedEmployee
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.feature.staff.add.splitSubjects

/**
 * canSetSalary is computed once, at construction; a null current user gives false, and later
 * permission changes are not picked up.
 */
class EditStaffViewModel(
    private val employeeId: Long,
    private val employeeRepository: EmployeeRepository,
    private val dataChanges: DataChanges,
    private val uploadRepository: UploadRepository,
    authRepository: AuthRepository,
) : MviViewModel<EditStaffState, EditStaffIntent, EditStaffEffect>(
    EditStaffState(canSetSalary = authRepository.currentUser()?.can("MANAGE_PAYROLL") == true)
) {
    /**
     * Loading starts as soon as the view model exists, so the screen never needs to send Load
     * itself.
     */
    init { onIntent(EditStaffIntent.Load) }

    override fun onIntent(intent: EditStaffIntent) {
        when (intent) {
            // Most edits clear only their own field error; FirstNameChanged and
            // MonthlySalaryChanged also clear the general errorMessage, while the other edits
            // leave it shown.
            EditStaffIntent.Load -> load()
            is EditStaffIntent.PhotoPicked -> uploadPhoto(intent.bytes)
            is EditStaffIntent.FirstNameChanged -> setState { it.copy(firstName = intent.value, errorMessage = null, firstNameError = null) }
            is EditStaffIntent.LastNameChanged -> setState { it.copy(lastName = intent.value) }
            is EditStaffIntent.PhoneChanged -> setState { it.copy(phone = intent.value, phoneError = null) }
            is EditStaffIntent.EmailChanged -> setState { it.copy(email = intent.value, emailError = null) }
            is EditStaffIntent.DobChanged -> setState { it.copy(dob = intent.value, dobError = null) }
            is EditStaffIntent.GenderChanged -> setState { it.copy(gender = intent.value) }
            is EditStaffIntent.AddressChanged -> setState { it.copy(address = intent.value) }
            is EditStaffIntent.FatherOrHusbandNameChanged -> setState { it.copy(fatherOrHusbandName = intent.value) }
            is EditStaffIntent.DesignationChanged -> setState { it.copy(designation = intent.value) }
            is EditStaffIntent.JoiningDateChanged -> setState { it.copy(joiningDate = intent.value, joiningDateError = null) }
            is EditStaffIntent.StatusChanged -> setState { it.copy(status = intent.value) }
            is EditStaffIntent.QualificationsChanged -> setState { it.copy(qualifications = intent.value) }
            is EditStaffIntent.ExperienceChanged -> setState { it.copy(experience = intent.value) }
            is EditStaffIntent.MonthlySalaryChanged -> setState { it.copy(monthlySalary = intent.value, errorMessage = null) }
            is EditStaffIntent.SubjectsChanged -> setState { it.copy(subjects = intent.value) }
            EditStaffIntent.Submit -> submit()
        }
    }

    /**
     * Nullable strings from the server become empty strings, so the form fields never hold null;
     * gender, designation, status and photoUrl are copied as they are.
     */
    private fun load() {
        setState { it.copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            // A failure keeps the previous form values and only sets loadError, so a retry via
            // Load does not blank fields first.
            when (val result = employeeRepository.detail(employeeId)) {
                is AppResult.Success -> {
                    // Subjects are flattened for a single text field, for example ["Math",
                    // "Physics"] becomes "Math, Physics"; splitSubjects reverses this on submit.
                    val t = result.data
                    val p = t.person
                    setState {
                        it.copy(
                            isLoading = false,
                            employeeNo = t.employeeNo,
                            photoUrl = p.photoUrl,
                            firstName = p.firstName,
                            lastName = p.lastName.orEmpty(),
                            phone = p.phone.orEmpty(),
                            email = p.email.orEmpty(),
                            dob = p.dob.orEmpty(),
                            gender = p.gender,
                            address = p.address.orEmpty(),
                            fatherOrHusbandName = t.fatherOrHusbandName.orEmpty(),
                            designation = t.designation,
                            joiningDate = t.joiningDate.orEmpty(),
                            status = t.status,
                            qualifications = t.qualifications.orEmpty(),
                            experience = t.experience.orEmpty(),
                            monthlySalary = t.monthlySalary.orEmpty(),
                            subjects = t.subjects.joinToString(", "),
                        )
                    }
                }
                is AppResult.Failure -> setState { it.copy(isLoading = false, loadError = result.error.message) }
            }
        }
    }

    private fun uploadPhoto(bytes: ByteArray) {
        // Ignores a second pick while an upload is running, so two uploads cannot race to set
        // photoUrl.
        if (currentState.isUploadingPhoto) return
        setState { it.copy(isUploadingPhoto = true, errorMessage = null) }
        viewModelScope.launch {
            // Success only swaps photoUrl in state; the employee record changes only when Submit
            // later sends it.
            when (val r = uploadRepository.uploadImage(bytes)) {
                is AppResult.Success -> setState { it.copy(isUploadingPhoto = false, photoUrl = r.data) }
                is AppResult.Failure -> setState { it.copy(isUploadingPhoto = false, errorMessage = r.error.message) }
            }
        }
    }

    private fun submit() {
        // Snapshot of state; the request below is built from this copy, so edits typed after
        // Submit do not change what is sent.
        val s = currentState
        // Guards against double submission while an update is in flight.
        if (s.isSubmitting) return
        val nameError = if (s.firstName.isBlank()) "First name is required" else null
        val dobError = dobError(s.dob)
        val joiningError = dateFormatError(s.joiningDate)
        val phoneError = phoneError(s.phone)
        val emailError = emailError(s.email)
        // Every field error is written, including nulls, so errors for fields that are now valid
        // disappear. Failing validation never sets isSubmitting.
        if (listOf(nameError, dobError, joiningError, phoneError, emailError).any { it != null }) {
            setState {
                it.copy(
                    firstNameError = nameError,
                    dobError = dobError,
                    joiningDateError = joiningError,
                    phoneError = phoneError,
                    emailError = emailError,
                )
            }
            return
        }

        // Set before launching, so a repeated Submit hits the guard above even before the
        // coroutine runs.
        setState { it.copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            // Blank optional fields are sent as null rather than as empty strings; firstName is
            // only trimmed because validation already rejected a blank one.
            val edited = EditedEmployee(
                firstName = s.firstName.trim(),
                lastName = s.lastName.trim().ifBlank { null },
                phone = s.phone.trim().ifBlank { null },
                email = s.email.trim().ifBlank { null },
                dob = s.dob.trim().ifBlank { null },
                gender = s.gender,
                address = s.address.trim().ifBlank { null },
                photoUrl = s.photoUrl,
                designation = s.designation.trim().ifBlank { null },
                joiningDate = s.joiningDate.trim().ifBlank { null },
                status = s.status,
                qualifications = s.qualifications.trim().ifBlank { null },
                fatherOrHusbandName = s.fatherOrHusbandName.trim().ifBlank { null },
                experience = s.experience.trim().ifBlank { null },
                monthlySalary = s.monthlySalary.trim().ifBlank { null },
                subjects = splitSubjects(s.subjects),
            )
            // On success, the staff list is told about the change before the Saved effect, so
            // anything reacting to Saved sees fresh data.
            when (val result = employeeRepository.update(employeeId, edited)) {
                is AppResult.Success -> {
                    setState { it.copy(isSubmitting = false) }
                    dataChanges.notifyStaffChanged()
                    sendEffect(EditStaffEffect.Saved)
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    private fun handleError(error: DomainError) {
        // Three server keys go to their own fields. The first other key becomes the general error
        // as "key: message". For example, {"person.dob": "bad", "phone": "invalid"} gives
        // dobError "bad" and errorMessage "phone: invalid". An empty map falls back to
        // error.message. If every key is mapped, the general error is null.
        if (error is DomainError.Validation) {
            val fieldErrors = error.fieldErrors
            // The three mapped errors are overwritten with the server's values, even null, while
            // phoneError and emailError keep their client-side values.
            setState {
                it.copy(
                    isSubmitting = false,
                    firstNameError = fieldErrors["person.firstName"],
                    dobError = fieldErrors["person.dob"],
                    joiningDateError = fieldErrors["joiningDate"],
                    errorMessage = fieldErrors.entries
                        .firstOrNull { (key, _) -> key !in MAPPED_FIELDS }
                        ?.let { (key, message) -> "$key: $message" }
                        ?: if (fieldErrors.isEmpty()) error.message else null,
                )
            }
        } else {
            // Non-validation failures touch only the general message; any field errors already
            // shown stay as they were.
            setState { it.copy(isSubmitting = false, errorMessage = error.message) }
        }
    }

    private companion object {
        // Server field keys that are shown next to their own inputs rather than in the general error.
        val MAPPED_FIELDS = setOf("person.firstName", "person.dob", "joiningDate")
    }
}
