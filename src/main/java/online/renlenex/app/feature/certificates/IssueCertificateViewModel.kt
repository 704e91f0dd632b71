/*
 * Drives the issue-certificate screen as a state machine: intents from the UI update one immutable
 * state through setState, and one-off outcomes such as errors, a marked-left notice or a document
 * to open go out through sendEffect. Certificate types load at start, and a recipient passed in by
 * id is fetched alongside them. Picking a type or a student triggers a dues lookup, field edits
 * discard any rendered preview, and Preview validates the form before moving the stage to Preview,
 * from where Issue can move it to Issued. Network calls run in viewModelScope, and the search and
 * dues jobs are kept so that a newer request can cancel an older one.
 */
package online.renlenex.app.feature.certificates

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CertificateSubject
import online.renlenex.app.domain.model.IssueCertificateInput
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.StudentRepository

/**
 * Backs the issue-certificate flow: choose a type and a student or employee,
 * preview the rendered certificate, then issue it. One idempotency key is
 * minted per view model and sent with every issue attempt.
 */
class IssueCertificateViewModel(
    private val preselectedStudentId: Long,
    private val preselectedEmployeeId: Long,
    internal val certificateRepository: CertificateRepository,
    private val studentRepository: StudentRepository,
    private val employeeRepository: EmployeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<IssueCertificateState, IssueCertificateIntent, IssueCertificateEffect>(
    IssueCertificateState(),
) {
    /** One per view model — every issue attempt from this screen reuses it. */
    @OptIn(ExperimentalUuidApi::class)
    private val idempotencyKey = Uuid.random().toString()

    /**
     * Holds the pending debounced search; cancelling it during its delay means a superseded query
     * never reaches the repository.
     */
    private var searchJob: Job? = null
    /**
     * Holds the in-flight dues lookup, cancelled whenever the type, student or recipient type
     * changes so an older answer cannot overwrite newer state.
     */
    private var duesJob: Job? = null

    init {
        // Any positive id counts as arriving from a person screen, which locks the recipient
        // choice; for example, student 7 and employee 0 gives a locked STUDENT subject.
        val preselect = preselectedStudentId > 0L || preselectedEmployeeId > 0L
        // If both ids are positive, the subject becomes EMPLOYEE while both detail loads still
        // run.
        setState {
            copy(
                subject = if (preselectedEmployeeId > 0L) CertificateSubject.EMPLOYEE else CertificateSubject.STUDENT,
                subjectLocked = preselect,
                studentLocked = preselect,
                canManage = authRepository.currentUser()?.can("MANAGE_CERTIFICATES") ?: false,
                canOverrideDues = authRepository.currentUser()?.can("MANAGE_CERTIFICATES") ?: false,
            )
        }
        // Types load concurrently with any preselected recipient, and either load may finish
        // first.
        loadTypes()
        if (preselectedStudentId > 0L) loadPreselectedStudent()
        if (preselectedEmployeeId > 0L) loadPreselectedEmployee()
    }

    /**
     * Every field edit below clears that field's own error and the rendered preview, so a changed
     * form has to be previewed again.
     */
    override fun onIntent(intent: IssueCertificateIntent) {
        when (intent) {
            is IssueCertificateIntent.SelectType -> {
                setState {
                    copy(
                        selectedType = intent.type,
                        purposeError = null,
                        preview = null,
                    )
                }
                // A newly chosen type may or may not be dues-gated, so the dues position is
                // recomputed.
                refreshDues()
            }
            is IssueCertificateIntent.SearchStudents -> searchStudents(intent.query)
            is IssueCertificateIntent.SelectStudent -> {
                // Choosing a result also empties the query and the result list, which closes the
                // search.
                setState {
                    copy(
                        studentId = intent.student.id,
                        studentName = intent.student.fullName,
                        studentAdmissionNo = intent.student.subtitle(),
                        studentQuery = "",
                        studentResults = emptyList(),
                        studentError = null,
                        preview = null,
                    )
                }
                // Dues depend on the student as well as the type, so they are reloaded for the new
                // selection.
                refreshDues()
            }
            // Clears both ids and the dues position; the query and the recipient type stay as they
            // are.
            IssueCertificateIntent.ClearStudent -> setState {
                copy(
                    studentId = null,
                    studentName = null,
                    studentAdmissionNo = null,
                    employeeId = null,
                    duesBalance = null,
                    duesBlocked = false,
                    preview = null,
                )
            }
            is IssueCertificateIntent.SetRecipientType -> setRecipientType(intent.subject)
            is IssueCertificateIntent.SelectEmployee -> {
                // Employees reuse the student display fields; a designation "Clerk" and an
                // employee number "E12" show as "Clerk · E12".
                setState {
                    copy(
                        employeeId = intent.employee.id,
                        studentName = intent.employee.fullName,
                        studentAdmissionNo = listOf(intent.employee.designation, intent.employee.employeeNo)
                            .joinToString(" · "),
                        employeeResults = emptyList(),
                        studentQuery = "",
                        studentError = null,
                        preview = null,
                    )
                }
                // No studentId is set here, so for an employee this call clears the dues position
                // unless a studentId is still held.
                refreshDues()
            }
            is IssueCertificateIntent.SetPurpose -> setState {
                copy(purpose = intent.purpose, purposeError = null, preview = null)
            }
            is IssueCertificateIntent.SetConduct -> setState {
                copy(conductRemarks = intent.remarks, conductError = null, preview = null)
            }
            is IssueCertificateIntent.SetReasonForLeaving -> setState {
                copy(reasonForLeaving = intent.reason, reasonForLeavingError = null, preview = null)
            }
            is IssueCertificateIntent.SetQualifiedForPromotion ->
                setState { copy(qualifiedForPromotion = intent.qualified, preview = null) }
            is IssueCertificateIntent.SetDuesOverrideReason ->
                setState { copy(duesOverrideReason = intent.reason, duesOverrideError = null, preview = null) }
            is IssueCertificateIntent.SetLastWorkingDay ->
                setState { copy(lastWorkingDay = intent.date, lastWorkingDayError = null, preview = null) }
            IssueCertificateIntent.Preview -> preview()
            // Only the stage changes, so the last rendered preview is kept when returning to the
            // form.
            IssueCertificateIntent.BackToForm -> setState {
                copy(stage = IssueStage.Form)
            }
            IssueCertificateIntent.Issue -> issue()
            IssueCertificateIntent.PrintIssued -> printIssued()
            // Reloading types also resets the error shown for a failed load.
            IssueCertificateIntent.Retry -> loadTypes()
            IssueCertificateIntent.MarkLeftClicked ->
                setState { copy(showMarkLeft = true) }
            IssueCertificateIntent.DismissMarkLeft ->
                setState { copy(showMarkLeft = false) }
            // Showing the dialog and confirming it are separate intents, so the change is made
            // only after the user confirms.
            IssueCertificateIntent.ConfirmMarkLeft -> markLeft()
        }
    }

    /** Marks the chosen student or employee as having left. */
    private fun markLeft() {
        // Nothing is chosen yet, so there is no one to mark.
        val id = currentState.subjectId ?: return
        // Guards against a second tap starting a duplicate request while the first is still
        // running.
        if (currentState.markingLeft) return
        setState { copy(markingLeft = true) }
        viewModelScope.launch {
            // Whether the recipient is staff decides which repository handles the change.
            val result = if (currentState.isStaff) {
                employeeRepository.markLeft(id)
            } else {
                studentRepository.markLeft(id)
            }
            when (result) {
                is AppResult.Success -> {
                    setState {
                        copy(
                            markingLeft = false,
                            studentLeftCampus = true,
                            showMarkLeft = false,
                        )
                    }
                    // Listeners for the matching list are told that a record changed, so they can
                    // reload.
                    if (currentState.isStaff) {
                        dataChanges.notifyStaffChanged()
                    } else {
                        dataChanges.notifyStudentsChanged()
                    }
                    // An empty string stands in when no display name is held.
                    sendEffect(IssueCertificateEffect.MarkedLeft(currentState.studentName ?: ""))
                }
                is AppResult.Failure -> {
                    // On failure the dialog closes as well, and the message goes out as an effect
                    // instead of into state.
                    setState { copy(markingLeft = false, showMarkLeft = false) }
                    sendEffect(
                        IssueCertificateEffect.Error(result.error.message ?: "Couldn't update the student"),
                    )
                }
            }
        }
    }

    /**
     * Switches between a student and an employee recipient and clears anyone
     * already chosen. Does nothing while the subject is locked.
     */
    private fun setRecipientType(next: CertificateSubject) {
        // Choosing the current type again, or any type while preselection locks the subject,
        // leaves state untouched.
        if (currentState.subject == next || currentState.subjectLocked) return
        // Both jobs belong to the old recipient type, and their results would land in the freshly
        // cleared state if they were left running.
        searchJob?.cancel()
        duesJob?.cancel()
        // The new type is chosen from the cleared copy, so the choice reads that copy's types list
        // and is null when the list is empty.
        setState {
            val cleared = copy(
                subject = next,
                studentId = null,
                studentName = null,
                studentAdmissionNo = null,
                employeeId = null,
                employeeResults = emptyList(),
                studentQuery = "",
                studentResults = emptyList(),
                studentError = null,
                duesBalance = null,
                duesBlocked = false,
                duesLoading = false,
                lastWorkingDay = "",
                lastWorkingDayError = null,
                preview = null,
            )
            // Start the new recipient on the first type on offer.
            cleared.copy(selectedType = cleared.types.firstOrNull()?.type)
        }
    }

    /** The active campus for a super-admin; null for everyone else. */
    internal fun campusId(): Long? {
        // A missing user, like any user who is not a super-admin, yields null, and null is what
        // the searches and requests then send as the campus.
        val user = authRepository.currentUser()
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    /**
     * Runs at start and again on Retry.
     */
    private fun loadTypes() {
        // Sets the loading flag and clears any earlier load error before the request starts.
        setState { copy(loadingTypes = true, error = null) }
        viewModelScope.launch {
            when (val result = certificateRepository.types()) {
                is AppResult.Success -> {
                    // Only enabled types can be issued.
                    val issuable = result.data.filter { it.enabled }
                    // A type already picked is kept, so a reload does not reset the user's choice;
                    // otherwise the first enabled type is used, or null if none are enabled.
                    setState {
                        copy(
                            loadingTypes = false,
                            allTypes = issuable,
                            selectedType = selectedType ?: issuable.firstOrNull()?.type,
                        )
                    }
                    // Runs after the types are in state, so a preselected student that loaded
                    // first still gets its dues checked.
                    refreshDues()
                }
                is AppResult.Failure -> setState {
                    copy(loadingTypes = false, error = result.error.message)
                }
            }
        }
    }

    /** Arriving from a student screen, the recipient is already known. */
    private fun loadPreselectedStudent() {
        // Fills the recipient fields from the fetched record; a failure only sets the error, and
        // studentId stays null.
        viewModelScope.launch {
            when (val result = studentRepository.detail(preselectedStudentId)) {
                is AppResult.Success -> setState {
                    val student = result.data
                    copy(
                        studentId = student.id,
                        studentName = student.person.fullName,
                        studentAdmissionNo = student.admissionNo,
                    )
                }
                is AppResult.Failure -> setState { copy(error = result.error.message) }
            }
            // Runs whether or not the fetch succeeded; after a failure it clears the dues.
            // Together with the call in loadTypes, it means whichever load finishes second sees
            // both the type and the student.
            refreshDues()
        }
    }

    /** Arriving from an employee screen, the staff member is already known. */
    private fun loadPreselectedEmployee() {
        // Unlike the student path, nothing here refreshes dues once the record arrives.
        viewModelScope.launch {
            when (val result = employeeRepository.detail(preselectedEmployeeId)) {
                is AppResult.Success -> setState {
                    val staff = result.data
                    copy(
                        employeeId = staff.id,
                        studentName = staff.person.fullName,
                        studentAdmissionNo = listOf(staff.designation, staff.employeeNo).joinToString(" · "),
                    )
                }
                is AppResult.Failure -> setState { copy(error = result.error.message) }
            }
        }
    }

    /**
     * Loads the dues position when the chosen type is dues-gated and a
     * student is selected; otherwise clears it.
     */
    private fun refreshDues() {
        // Both values are read before the job starts, so the request uses the selection as it
        // stood when the refresh was asked for.
        val type = currentState.type
        val studentId = currentState.studentId
        // Any earlier lookup is cancelled first, including when this call only clears the dues
        // position.
        duesJob?.cancel()
        // Dues are looked up only for a dues-gated type with a student selected; any other case
        // resets the dues fields to empty and not blocked.
        if (type == null || !type.duesGated || studentId == null) {
            setState { copy(duesLoading = false, duesBalance = null, duesBlocked = false) }
            return
        }
        setState { copy(duesLoading = true) }
        // Dues come from the same preview request as the Preview step, built from the current
        // form.
        duesJob = viewModelScope.launch {
            // A failure clears the dues fields and sends no effect, so the user sees no error for
            // it.
            when (val result = certificateRepository.preview(input(type.type, studentId))) {
                is AppResult.Success -> setState {
                    copy(
                        duesLoading = false,
                        duesBalance = result.data.duesBalance,
                        duesBlocked = result.data.duesBlocked,
                    )
                }
                is AppResult.Failure -> setState { copy(duesLoading = false, duesBalance = null, duesBlocked = false) }
            }
        }
    }

    /**
     * The raw query is stored before trimming, so the text field shows exactly what was typed.
     */
    private fun searchStudents(query: String) {
        setState { copy(studentQuery = query, studentError = null) }
        // Each keystroke cancels the pending search, which is what debounces it; typing "ab" then
        // "abc" within 300 ms sends only "abc".
        searchJob?.cancel()
        val trimmed = query.trim()
        // Fewer than two characters after trimming empties both result lists; "  a " trims to "a"
        // and clears them.
        if (trimmed.length < 2) {
            setState { copy(searching = false, studentResults = emptyList(), employeeResults = emptyList()) }
            return
        }
        // Staff recipients search employees instead and store the job in the same slot.
        if (currentState.isStaff) {
            searchEmployees(trimmed)
            return
        }
        searchJob = viewModelScope.launch {
            // Cancellation during this delay ends the job before the searching flag is ever set.
            delay(SEARCH_DEBOUNCE_MS)
            setState { copy(searching = true) }
            // Only the first page of ACTIVE students is fetched, at most SEARCH_LIMIT results,
            // within the campus from campusId().
            when (
                val result =
                    studentRepository.list(trimmed, null, "ACTIVE", page = 1, size = SEARCH_LIMIT, campusId = campusId())
            ) {
                is AppResult.Success -> setState {
                    copy(searching = false, studentResults = result.data.items)
                }
                is AppResult.Failure -> setState {
                    copy(
                        searching = false,
                        studentResults = emptyList(),
                        studentError = result.error.message ?: "Couldn't search students",
                    )
                }
            }
        }
    }

    /** Searches active employees, debounced the same way as the student search. */
    private fun searchEmployees(query: String) {
        // Shares searchJob with the student search, so a newer query of either kind cancels this
        // one.
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            setState { copy(searching = true) }
            when (
                val result = employeeRepository.list(
                    search = query,
                    designation = null,
                    status = "ACTIVE",
                    page = 1,
                    size = SEARCH_LIMIT,
                    campusId = campusId(),
                )
            ) {
                is AppResult.Success -> setState {
                    copy(searching = false, employeeResults = result.data.items)
                }
                is AppResult.Failure -> setState {
                    copy(
                        searching = false,
                        employeeResults = emptyList(),
                        studentError = result.error.message ?: "Couldn't search staff",
                    )
                }
            }
        }
    }

    /**
     * Each check below sets only its own error and returns, so the user sees one problem at a
     * time; with both purpose and conduct blank and required, only the purpose error appears.
     */
    private fun preview() {
        // Without a type there is nothing to render, and this returns without setting any error.
        val type = currentState.selectedType ?: return
        val subjectId = currentState.subjectId
        // The message names a student, but it is shown for either recipient type.
        if (subjectId == null) {
            setState { copy(studentError = "Choose a student") }
            return
        }
        // Required fields are checked here before any request is made.
        if (currentState.purposeRequired && currentState.purpose.isBlank()) {
            setState { copy(purposeError = "Say what this certificate is for — it prints on the document") }
            return
        }
        if (currentState.conductRequired && currentState.conductRemarks.isBlank()) {
            setState { copy(conductError = "State the student's conduct — it is what this certificate certifies") }
            return
        }
        if (currentState.reasonForLeavingRequired && currentState.reasonForLeaving.isBlank()) {
            setState { copy(reasonForLeavingError = "State why the student is leaving — it prints on the TC") }
            return
        }
        if (currentState.lastWorkingDayRequired && currentState.lastWorkingDay.isBlank()) {
            setState { copy(lastWorkingDayError = "Give the employee's last working day") }
            return
        }
        // Both the dues check and the permission check are read from state.
        if (currentState.duesUnresolved && currentState.canOverrideDues) {
            setState { copy(duesOverrideError = "Record why this is being issued with dues outstanding") }
            return
        }
        // Stops a repeated tap from sending overlapping render requests.
        if (currentState.previewing) return
        setState { copy(previewing = true, error = null) }
        viewModelScope.launch {
            // If the preview carries no dues balance, the one already held is kept; the blocked
            // flag is always taken from the new preview.
            when (val result = certificateRepository.preview(input(type, subjectId))) {
                is AppResult.Success -> setState {
                    copy(
                        previewing = false,
                        preview = result.data,
                        duesBalance = result.data.duesBalance ?: duesBalance,
                        duesBlocked = result.data.duesBlocked,
                        stage = IssueStage.Preview,
                    )
                }
                is AppResult.Failure -> {
                    // A render failure keeps the form stage and reports the message as an effect.
                    setState { copy(previewing = false) }
                    sendEffect(IssueCertificateEffect.Error(result.error.message ?: "Couldn't render the certificate"))
                }
            }
        }
    }

    /**
     * Returns without any feedback when the type or recipient is missing.
     */
    private fun issue() {
        val type = currentState.selectedType ?: return
        val subjectId = currentState.subjectId ?: return
        // canIssue needs the MANAGE_CERTIFICATES permission (read once at init) and a preview.
        if (!currentState.canIssue) return
        // Sets the issuing flag before the request starts.
        setState { copy(issuing = true) }
        viewModelScope.launch {
            // The key is the same for every attempt from this view model, so a retry after a
            // failure sends the identical key.
            when (val result = certificateRepository.issue(input(type, subjectId), idempotencyKey)) {
                is AppResult.Success -> {
                    setState {
                        copy(issuing = false, stage = IssueStage.Issued, issued = result.data)
                    }
                    // Other screens are told so their certificate lists can reload.
                    dataChanges.notifyCertificatesChanged()
                    sendEffect(IssueCertificateEffect.Issued(result.data.certificateNo))
                }
                is AppResult.Failure -> {
                    setState { copy(issuing = false) }
                    sendEffect(IssueCertificateEffect.Error(result.error.message ?: "Couldn't issue the certificate"))
                }
            }
        }
    }

    /**
     * Works only once a certificate has been issued; the rendered HTML and a file name made from
     * its number are handed to the UI to open.
     */
    private fun printIssued() {
        val issued = currentState.issued ?: return
        viewModelScope.launch {
            // Fetches the document by the issued certificate's id, not by its number.
            when (val result = certificateRepository.documentHtml(issued.id)) {
                is AppResult.Success -> sendEffect(
                    IssueCertificateEffect.OpenDocument(
                        fileName = issued.certificateNo.toFileName(),
                        html = result.data,
                    ),
                )
                is AppResult.Failure -> sendEffect(
                    IssueCertificateEffect.Error(result.error.message ?: "Couldn't open the certificate"),
                )
            }
        }
    }

    /** Preview and issue are the same request; only the action differs. */
    private fun input(type: String, subjectId: Long): IssueCertificateInput {
        // The state is read once, so every field of this input comes from the same snapshot; for
        // example, a non-staff state with subjectId 42 gives studentId 42 and employeeId null.
        val s = currentState
        // Staff certificates key on the employee, student certificates on the student.
        return IssueCertificateInput(
            type = type,
            studentId = subjectId.takeIf { !s.isStaff },
            employeeId = subjectId.takeIf { s.isStaff },
            campusId = campusId(),
            purpose = s.purpose,
            conductRemarks = s.conductRemarks,
            reasonForLeaving = s.reasonForLeaving,
            qualifiedForPromotion = s.qualifiedForPromotion,
            // The override reason is only sent while dues actually block.
            duesOverrideReason = if (s.duesBlocked) s.duesOverrideReason else null,
            lastWorkingDay = s.lastWorkingDay.takeUnless { it.isBlank() },
        )
    }

    /**
     * SEARCH_DEBOUNCE_MS is how long a query must stay unchanged before it is searched, and
     * SEARCH_LIMIT is the page size for both the student and the employee searches.
     */
    private companion object {
        const val SEARCH_DEBOUNCE_MS = 300L
        const val SEARCH_LIMIT = 20
    }
}
