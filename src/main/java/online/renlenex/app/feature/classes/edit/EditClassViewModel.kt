/*
 * Drives the edit-class screen. It loads one class's details and a list of active teachers into
 * state, and updates that state as field intents arrive. On submit it validates locally before
 * sending an update. All user actions go through onIntent, and init starts both loads as separate
 * coroutines. A successful save notifies DataChanges that classes changed and emits Saved. Server
 * validation errors are copied onto the matching field errors.
 */
package online.renlenex.app.feature.classes.edit

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.EditedClass
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.EmployeeRepository

class EditClassViewModel(
    private val classId: Long,
    private val classRepository: ClassRepository,
    private val employeeRepository: EmployeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<EditClassState, EditClassIntent, EditClassEffect>(EditClassState()) {

    init {
        // The class detail and the teacher list load in separate coroutines, so either one may
        // reach state first.
        onIntent(EditClassIntent.Load)
        loadTeachers()
    }

    override fun onIntent(intent: EditClassIntent) {
        when (intent) {
            is EditClassIntent.Load -> load()
            is EditClassIntent.NameChanged -> setState {
                // Editing the name clears both its own error and the general banner, so an old
                // message does not remain after the user reacts to it.
                copy(name = intent.value, nameError = null, errorMessage = null)
            }
            is EditClassIntent.SectionChanged -> setState { copy(section = intent.value) }
            is EditClassIntent.MonthlyFeeChanged -> setState {
                copy(monthlyFee = intent.value, monthlyFeeError = null)
            }
            is EditClassIntent.TeacherChanged -> setState {
                copy(classTeacherId = intent.teacherId, classTeacherError = null)
            }
            is EditClassIntent.Submit -> submit()
        }
    }

    /**
     * Only a super admin's request is scoped to the active campus; every other user sends a null
     * campusId.
     */
    private fun campusId(): Long? {
        val user = authRepository.currentUser()
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    private fun loadTeachers() {
        viewModelScope.launch {
            // Only the first page of up to 200 teachers is requested, so any further teachers
            // never show up in the picker.
            when (val result = employeeRepository.list(
                search = null,
                designation = "Teacher",
                status = "ACTIVE",
                page = 1,
                size = 200,
                campusId = campusId(),
            )) {
                is AppResult.Success -> setState { copy(teachers = result.data.items) }
                is AppResult.Failure -> {
                    // Non-fatal: the teacher picker just stays empty.
                }
            }
        }
    }

    private fun load() {
        // Clearing loadError here means a repeated Load intent removes the previous failure
        // message while the retry runs.
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            when (val result = classRepository.detail(classId)) {
                is AppResult.Success -> {
                    val klass = result.data
                    setState {
                        copy(
                            isLoading = false,
                            name = klass.name,
                            section = klass.section.orEmpty(),
                            academicYear = klass.academicYear,
                            monthlyFee = klass.monthlyTuitionFee.orEmpty(),
                            classTeacherId = klass.classTeacherId,
                        )
                    }
                }
                is AppResult.Failure -> setState { copy(isLoading = false, loadError = result.error.message) }
            }
        }
    }

    private fun submit() {
        // The coroutine builds the request from this snapshot, so edits made after tapping submit
        // are not sent.
        val state = currentState
        // This guard blocks a second submit until the first one succeeds or fails.
        if (state.isSubmitting) return
        val nameError = if (state.name.isBlank()) "Name is required" else null
        val feeTrimmed = state.monthlyFee.trim()
        // An empty fee is allowed and sent as null. For example, "2500.5" passes, while "0.00" (no
        // non-zero digit) and "2500.123" (three decimals) are rejected.
        val monthlyFeeError =
            if (feeTrimmed.isNotBlank() && !feeTrimmed.isPositiveAmount()) "Enter a valid amount, e.g. 2500 or 2500.00" else null
        if (nameError != null || monthlyFeeError != null) {
            setState { copy(nameError = nameError, monthlyFeeError = monthlyFeeError) }
            return
        }

        setState { copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            val edited = EditedClass(
                name = state.name.trim(),
                section = state.section.trim().ifBlank { null },
                classTeacherId = state.classTeacherId,
                monthlyTuitionFee = feeTrimmed.ifBlank { null },
            )
            when (val result = classRepository.update(classId, edited)) {
                is AppResult.Success -> {
                    // isSubmitting is reset before the Saved effect is sent, so the screen never
                    // sees a save as still in progress.
                    setState { copy(isSubmitting = false) }
                    dataChanges.notifyClassesChanged()
                    sendEffect(EditClassEffect.Saved)
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    private fun handleError(error: DomainError) {
        if (error is DomainError.Validation) {
            setState {
                // Each mapped field takes the server's value, which is null if that key is absent,
                // so earlier local errors are replaced. The first unmapped key is shown as "key:
                // value". The general message is used only when fieldErrors is empty. For example,
                // {"name": "taken"} sets nameError and leaves errorMessage null.
                copy(
                    isSubmitting = false,
                    nameError = error.fieldErrors["name"],
                    monthlyFeeError = error.fieldErrors["monthlyTuitionFee"],
                    classTeacherError = error.fieldErrors["classTeacherId"],
                    errorMessage = error.fieldErrors.entries.firstOrNull { it.key !in MAPPED_FIELDS }
                        ?.let { "${it.key}: ${it.value}" } ?: error.message.takeIf { error.fieldErrors.isEmpty() },
                )
            }
        } else {
            setState { copy(isSubmitting = false, errorMessage = error.message) }
        }
    }

    private companion object {
        /**
         * These keys have their own error slots in state. Any other key goes to the general error
         * message.
         */
        val MAPPED_FIELDS = setOf("name", "monthlyTuitionFee", "classTeacherId")
    }
}

/** Up to 10 integer digits, an optional fraction of up to 2 places, and at least one non-zero digit. */
private fun String.isPositiveAmount(): Boolean =
    matches(Regex("""\d{1,10}(\.\d{1,2})?""")) && any { it in '1'..'9' }
