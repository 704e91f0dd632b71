package online.renlenex.app.feature.classes.add

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.NewClass
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.EmployeeRepository

/** Creates a class together with its **monthly tuition fee** and its **class teacher**. Name, academic year, monthly tuition fee and
 *  class teacher are all required client-side; the section is optional. The academic year starts at [currentAcademicYear] and can be
 *  edited. On success notifies [DataChanges] so the class list refreshes and emits [AddClassEffect.Created] so the sheet dismisses.
 *  The busy lifecycle lives in [AddClassState.isSubmitting] (a submit already in flight is ignored) and clears on success and failure.
 *
 *  **Campus scope.** A `SUPER_ADMIN` passes the active-campus id on create AND on the class-teacher load; any other role sends null.
 *
 *  **Server validation.** [NewClass] carries `name`, optional `section`, `academicYear`, `monthlyTuitionFee` and `classTeacherId`; on a
 *  [DomainError.Validation] the server's per-field messages (`fieldErrors`) map onto the matching fields ([AddClassState.nameError] /
 *  [AddClassState.academicYearError] / [AddClassState.monthlyFeeError] / [AddClassState.classTeacherError]). The first key with no local
 *  input yields a synthesized "`field`: `message`" line in [AddClassState.errorMessage]. If EVERY key is mapped, [AddClassState.errorMessage]
 *  is null; if the server sent an empty `fieldErrors` map, `errorMessage = error.message` so the user still sees something. Any other
 *  error surfaces as the general banner. */
class AddClassViewModel(
    private val classRepository: ClassRepository,
    private val employeeRepository: EmployeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<AddClassState, AddClassIntent, AddClassEffect>(
    initialState = AddClassState(academicYear = currentAcademicYear()),
) {

    init {
        // Populate the class-teacher picker once; best-effort — a failure leaves the picker empty.
        loadTeachers()
    }

    override fun onIntent(intent: AddClassIntent) {
        when (intent) {
            is AddClassIntent.NameChanged -> setState { it.copy(name = intent.value, nameError = null, errorMessage = null) }
            is AddClassIntent.SectionChanged -> setState { it.copy(section = intent.value) }
            is AddClassIntent.AcademicYearChanged -> setState { it.copy(academicYear = intent.value, academicYearError = null) }
            is AddClassIntent.MonthlyFeeChanged -> setState { it.copy(monthlyFee = intent.value, monthlyFeeError = null) }
            is AddClassIntent.TeacherChanged -> setState { it.copy(classTeacherId = intent.teacherId, classTeacherError = null) }
            AddClassIntent.Submit -> submit()
        }
    }

    /** The campus to scope every call to: the active-campus id ONLY for a SUPER_ADMIN; null for any other role. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    /** Populate [AddClassState.teachers] with active "Teacher" employees in the scoped campus (first page, up to 200).
     *  Best-effort: a failure leaves the picker empty. */
    private fun loadTeachers() {
        viewModelScope.launch {
            // campusId() is read once here; the picker is not reloaded later in this class.
            when (val result = employeeRepository.list(search = null, designation = "Teacher", status = "ACTIVE", page = 1, size = 200, campusId = campusId())) {
                is AppResult.Success -> setState { it.copy(teachers = result.data.items) }
                is AppResult.Failure -> Unit
            }
        }
    }

    private fun submit() {
        // A snapshot taken once; the coroutine below builds the request from it, so edits made
        // while the request is in flight are not sent.
        val current = currentState
        if (current.isSubmitting) return // double-tap guard — a submit is already in flight

        // Client-side validation: name, academic year, monthly fee and class teacher are all required. A locally-invalid form never
        // reaches the network. The fee must also be a positive amount ([isPositiveAmount]): "abc", "0" and a half-edited "5." are rejected.
        val nameError = if (current.name.isBlank()) "Name is required" else null
        // Only blankness is checked here; any format rule is left to the server, whose
        // "academicYear" message lands in academicYearError.
        val yearError = if (current.academicYear.isBlank()) "Academic year is required" else null
        // Trimmed once and reused, so " 2500 " is both checked and sent as "2500".
        val feeTrim = current.monthlyFee.trim()
        val feeError = when {
            feeTrim.isBlank() -> "Monthly tuition fee is required"
            // "2500" and "2500.50" pass. "0" and "0.00" fail for having no nonzero digit. "5.",
            // "-5", "1,000" and an 11-digit amount fail the pattern.
            !feeTrim.isPositiveAmount() -> "Enter a valid amount, e.g. 2500 or 2500.00"
            else -> null
        }
        // Once this passes, classTeacherId is non-null in the snapshot sent below.
        val teacherError = if (current.classTeacherId == null) "Select a class teacher" else null
        // All four errors are written together, so a field fixed since the last attempt loses its
        // old message. errorMessage is left as it was.
        if (nameError != null || yearError != null || feeError != null || teacherError != null) {
            setState {
                it.copy(
                    nameError = nameError,
                    academicYearError = yearError,
                    monthlyFeeError = feeError,
                    classTeacherError = teacherError,
                )
            }
            return
        }

        // Set the busy flag and clear the general error in one action; server errors repopulate on failure via [handleError].
        setState {
            it.copy(
                isSubmitting = true,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            // A blank section is sent as null rather than as an empty string.
            val new = NewClass(
                name = current.name.trim(),
                section = current.section.trim().takeIf { it.isNotBlank() },
                academicYear = current.academicYear.trim(),
                monthlyTuitionFee = feeTrim,
                classTeacherId = current.classTeacherId,
            )
            // campusId() is read again at submit time rather than taken from the teacher load.
            when (val result = classRepository.create(new, campusId())) {
                is AppResult.Success -> {
                    // The busy flag clears before the effect, so if the sheet is not dismissed the
                    // form is usable again.
                    setState { it.copy(isSubmitting = false) }
                    // Refresh every class-keyed surface.
                    dataChanges.notifyClassesChanged()
                    // Sent after the change notification, so the class list has been told to
                    // refresh by the time the sheet dismisses.
                    sendEffect(AddClassEffect.Created)
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    /** Map a server failure onto the form. A [DomainError.Validation] carries the server's per-field messages in `fieldErrors`:
     *  `name` / `academicYear` / `monthlyTuitionFee` / `classTeacherId` map to their inline fields, and the first UNMAPPED key is
     *  synthesised as `"field": message` into [AddClassState.errorMessage]. If EVERY key is mapped, [AddClassState.errorMessage] is null.
     *  Any other error becomes the general banner. [AddClassState.isSubmitting] clears on every failure path so the form can be
     *  resubmitted. */
    private fun handleError(error: DomainError) {
        when (error) {
            is DomainError.Validation -> setState {
                // Each inline error is replaced by the server's message or null, so any field the
                // server did not name comes back clear.
                val nameError = error.fieldErrors["name"]
                val yearError = error.fieldErrors["academicYear"]
                val feeError = error.fieldErrors["monthlyTuitionFee"]
                val teacherError = error.fieldErrors["classTeacherId"]
                // Only an UNMAPPED server field goes to the banner; a mapped one is already an inline error.
                val unmapped = error.fieldErrors.entries.firstOrNull { (field, _) -> field !in MAPPED_FIELDS }
                it.copy(
                    isSubmitting = false, // the form is editable again
                    nameError = nameError,
                    academicYearError = yearError,
                    monthlyFeeError = feeError,
                    classTeacherError = teacherError,
                    errorMessage = when {
                        unmapped != null -> "${unmapped.key}: ${unmapped.value}"
                        // Reached only when no key is unmapped, so an empty map is the one case
                        // that falls back to the error's own message.
                        error.fieldErrors.isEmpty() -> error.message
                        else -> null
                    },
                )
            }
            else -> setState { it.copy(isSubmitting = false, errorMessage = error.message) }
        }
    }

    private companion object {
        // The server `fieldErrors` keys that this form routes to an inline field error. A key outside this set is surfaced verbatim.
        val MAPPED_FIELDS = setOf("name", "academicYear", "monthlyTuitionFee", "classTeacherId")
    }
}

/** True iff [this] is an amount with at most 10 integer digits and at most 2 decimals AND has at least one nonzero digit,
 *  so neither an unparseable "abc" nor a zero is accepted. */
private fun String.isPositiveAmount(): Boolean =
    Regex("""\d{1,10}(\.\d{1,2})?""").matches(this) && any { ch -> ch in '1'..'9' }
