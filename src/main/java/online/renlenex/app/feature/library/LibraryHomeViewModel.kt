/*
 * Drives the library desk screen: it loads a campus summary, lending settings and the overdue
 * list, turns a typed accession number into a lend or return dialog, searches students and staff
 * as borrowers, and edits lending settings. Every intent goes through onIntent and changes one
 * immutable state through setState. Each server call runs in viewModelScope and writes its result
 * back into that state. The nullable drafts issue, closing and settingsDraft each stand for an
 * open dialog and are non-null only while it is shown. Successful lends, returns and settings
 * saves end with a message effect; lends also go through done, which broadcasts the change and
 * reloads.
 */
package online.renlenex.app.feature.library

import androidx.lifecycle.viewModelScope
import kotlin.time.Clock
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.designationLabel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.domain.model.CopyStatus
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.domain.model.LibrarySettings
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.LibraryRepository
import online.renlenex.app.domain.repository.StudentRepository

/**
 * The three repositories marked internal rather than private can be used by other code in the same
 * module, not only by this class.
 */
class LibraryHomeViewModel(
    internal val library: LibraryRepository,
    internal val students: StudentRepository,
    internal val employees: EmployeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<LibraryHomeState, LibraryHomeIntent, LibraryHomeEffect>(LibraryHomeState()) {

    /**
     * Holds the pending debounced borrower search, so each new query can cancel it and only the
     * latest text reaches the server.
     */
    private var searchJob: Job? = null

    /** Holds the running reload so a newer one can cancel it. */
    private var loadJob: Job? = null

    /**
     * Runs once at construction; after that, reloads come from Refresh, from done and from the
     * libraryChanged collector below.
     */
    init {
        reload()
        // Reload whenever lending data changes elsewhere in the app.
        viewModelScope.launch {
            dataChanges.libraryChanged.collect { reload() }
        }
    }

    override fun onIntent(intent: LibraryHomeIntent) {
        when (intent) {
            LibraryHomeIntent.Refresh -> reload()
            is LibraryHomeIntent.Accession -> setState { copy(accession = intent.value.take(30), message = null) }
            LibraryHomeIntent.LookUp -> lookUp()

            is LibraryHomeIntent.BorrowerQuery -> searchBorrowers(intent.value)
            is LibraryHomeIntent.PickBorrower -> editIssue {
                // The default due date is today plus the loan days for the borrower's type, or 14
                // days if settings haven't loaded. For example, with staffLoanDays = 30, picking a
                // staff member sets dueOn to the date 30 days from today.
                val days = currentState.settings?.let {
                    if (intent.option.type == BorrowerType.STUDENT) it.studentLoanDays else it.staffLoanDays
                } ?: 14
                copy(selected = intent.option, dueOn = today().plus(DatePeriod(days = days)).toString(), error = null)
            }
            LibraryHomeIntent.ClearBorrower -> editIssue { copy(selected = null, dueOn = "", error = null) }
            is LibraryHomeIntent.DueOn -> editIssue { copy(dueOn = intent.iso, error = null) }
            LibraryHomeIntent.ConfirmIssue -> issue()
            // Dismissal is ignored while a save is in flight, so the dialog can't disappear before
            // its result arrives and its error would be lost.
            LibraryHomeIntent.CloseIssue -> if (currentState.issue?.saving != true) {
                setState { copy(issue = null) }
            }

            is LibraryHomeIntent.Fine -> editClose { copy(fine = intent.decision) }
            LibraryHomeIntent.ConfirmReturn -> close(Close.RETURN)
            LibraryHomeIntent.Renew -> close(Close.RENEW)
            // Pre-fills the replacement amount from the copy's price without a trailing ".00", so
            // "250.00" shows as "250" while "250.50" stays as it is.
            LibraryHomeIntent.StartLost -> editClose { copy(markingLost = true, replacement = price?.removeSuffix(".00") ?: "", error = null) }
            is LibraryHomeIntent.Replacement -> editClose {
                // Keeps only digits and dots, so "1,200" becomes "1200".
                copy(replacement = intent.value.filter { it.isDigit() || it == '.' }, error = null)
            }
            LibraryHomeIntent.ConfirmLost -> close(Close.LOST)
            // Same in-flight guard as the issue dialog.
            LibraryHomeIntent.CloseReturn -> if (currentState.closing?.saving != true) {
                setState { copy(closing = null) }
            }

            // Copies the loaded settings into an editable draft of strings; before settings have
            // loaded this does nothing.
            LibraryHomeIntent.OpenSettings -> currentState.settings?.let { settings ->
                setState { copy(settingsDraft = settings.toDraft()) }
            }
            is LibraryHomeIntent.EditSettings -> setState { copy(settingsDraft = intent.draft.copy(error = null)) }
            LibraryHomeIntent.SaveSettings -> saveSettings()
            LibraryHomeIntent.CloseSettings -> if (currentState.settingsDraft?.saving != true) {
                setState { copy(settingsDraft = null) }
            }
        }
    }

    /**
     * Marks loading and cancels any earlier reload, so a slower, older response can't overwrite a
     * newer one.
     */
    fun reload() {
        setState { copy(loading = true, error = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val campus = campusId()
            // Three round trips, run together.
            val summary = async { library.summary(campus) }
            val settings = async { library.settings(campus) }
            val overdue = async { fetchOverdue(campus) }
            val s = summary.await()
            val st = settings.await()
            val o = overdue.await()
            // Nothing is applied unless all three calls succeed; otherwise the previous summary,
            // settings and overdue list stay, and the error shown is the first failure in the
            // order summary, settings, overdue.
            if (s is AppResult.Success && st is AppResult.Success && o is AppResult.Success) {
                setState {
                    copy(
                        summary = s.data, settings = st.data, loading = false,
                        overdue = o.data.data.sortedWith(DaysLateDescending()),
                    )
                }
            } else {
                val failure = listOf(s, st, o).filterIsInstance<AppResult.Failure>().first()
                setState {
                    copy(error = failure.error.message ?: "Couldn't load the library", loading = false)
                }
            }
        }
    }

    /**
     * Blank input and taps made while a lookup is already running are ignored.
     */
    private fun lookUp() {
        val number = currentState.accession.trim()
        if (number.isEmpty() || currentState.lookingUp) return
        setState { copy(lookingUp = true, message = null) }
        viewModelScope.launch {
            when (val resolved = library.byAccession(number, campusId())) {
                is AppResult.Success -> {
                    val found = resolved.data
                    val out = found.copy.loan
                    setState {
                        when {
                            // A book that is out comes back in, not lent again.
                            out != null -> copy(
                                lookingUp = false,
                                closing = CloseDraft(loan = out, price = found.copy.price),
                            )
                            // The open-loan check above comes first, so a copy that is out always
                            // opens the return dialog whatever its status; only copies with no
                            // loan are checked for AVAILABLE.
                            found.copy.status == CopyStatus.AVAILABLE ->
                                copy(lookingUp = false, issue = IssueDraft(lookup = found))
                            // Written off, so it can't be lent.
                            else -> copy(
                                lookingUp = false,
                                message = "Acc. ${found.copy.accessionNo} is written off " +
                                    "(${found.copy.status.label.lowercase()}). " +
                                    "Restore it from the catalogue to lend it.",
                            )
                        }
                    }
                }
                is AppResult.Failure -> setState {
                    copy(lookingUp = false, message = resolved.error.message ?: "No copy with that number")
                }
            }
        }
    }

    /**
     * The query is stored right away so the field echoes it. Cancelling searchJob on every call
     * means that a keystroke within the debounce window discards the previous search.
     */
    private fun searchBorrowers(query: String) {
        editIssue { copy(query = query, error = null) }
        searchJob?.cancel()
        val q = query.trim()
        // A query of "a" only clears the results, while "an" goes on to search.
        if (q.length < 2) {
            editIssue { copy(results = emptyList(), searching = false) }
            return
        }
        // Waits SEARCH_DEBOUNCE_MS before setting searching, so rapid typing never flashes the
        // spinner.
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            editIssue { copy(searching = true) }
            val campus = campusId()
            // Students and staff are searched together, since either can borrow.
            val s = async { searchStudents(q, campus) }
            val e = async { searchEmployees(q, campus) }

            // Students are listed before staff. A failed call on either side adds nothing, so
            // results from the other side still appear.
            val people = mutableListOf<BorrowerOption>()
            (s.await() as? AppResult.Success)?.data?.items?.forEach { student ->
                people += BorrowerOption(
                    type = BorrowerType.STUDENT,
                    id = student.id,
                    name = listOfNotNull(student.firstName, student.lastName).joinToString(" "),
                    detail = listOfNotNull(student.className, student.classSection)
                        .joinToString(" — ").ifEmpty { null },
                )
            }
            (e.await() as? AppResult.Success)?.data?.items?.forEach { employee ->
                people += BorrowerOption(
                    type = BorrowerType.STAFF,
                    id = employee.id,
                    name = listOfNotNull(employee.firstName, employee.lastName).joinToString(" "),
                    detail = "Staff · ${designationLabel(employee.designation)}",
                )
            }
            editIssue { copy(searching = false, results = people) }
        }
    }

    /**
     * Needs an open issue draft and a chosen borrower, and exactly one of studentId or employeeId
     * is sent, matching the borrower's type. A blank due date goes out as null.
     */
    private fun issue() {
        val draft = currentState.issue ?: return
        // With no borrower chosen, this sets the error and returns, because editIssue returns
        // Unit.
        val who = draft.selected ?: return editIssue { copy(error = "Pick who is borrowing it") }
        if (draft.saving) return
        editIssue { copy(saving = true, error = null) }
        viewModelScope.launch {
            when (
                val result = library.issue(
                    accessionNo = draft.lookup.copy.accessionNo,
                    studentId = who.id.takeIf { who.type == BorrowerType.STUDENT },
                    employeeId = who.id.takeIf { who.type == BorrowerType.STAFF },
                    dueOn = draft.dueOn.ifBlank { null },
                    campusId = campusId(),
                )
            ) {
                is AppResult.Success -> {
                    // Clearing the accession readies the field for the next scan. The toast uses
                    // the due date returned by the server, not the one in the draft.
                    setState { copy(issue = null, accession = "") }
                    done("Issued to ${who.name} · due ${dayLabel(result.data.dueOn)}")
                }
                is AppResult.Failure -> editIssue { copy(saving = false, error = result.error.message) }
            }
        }
    }

    /** How a loan is being closed: returned, renewed or lost. */
    internal enum class Close { RETURN, RENEW, LOST }

    /**
     * Works from the draft as it was at confirmation and skips repeat taps while a save runs.
     */
    private fun close(kind: Close) {
        val draft = currentState.closing ?: return
        if (draft.saving) return
        // The fine is only worth sending when there is one to record.
        val fine = draft.fine.takeIf { draft.hasFine }
        editClose { copy(saving = true, error = null) }
        viewModelScope.launch { closeLoan(kind, draft, fine) }
    }

    /**
     * Needs loaded settings for the campus id. All four limits and the next accession number must
     * parse after trimming, so " 12 " gives 12 while "12.5" or a blank field shows "Fill every
     * number". The fine fields are passed on as free text.
     */
    private fun saveSettings() {
        val d = currentState.settingsDraft ?: return
        val current = currentState.settings ?: return
        fun int(v: String): Int? = v.trim().toIntOrNull()
        val nextAccession = d.nextAccession.trim().toLongOrNull()
        val studentLoan = int(d.studentLoanDays)
        val studentMax = int(d.studentMaxBooks)
        val staffLoan = int(d.staffLoanDays)
        val staffMax = int(d.staffMaxBooks)
        if (studentLoan == null || studentMax == null || staffLoan == null || staffMax == null || nextAccession == null) {
            setState { copy(settingsDraft = d.copy(error = "Fill every number")) }
            return
        }

        setState { copy(settingsDraft = d.copy(saving = true, error = null)) }
        viewModelScope.launch {
            val result = library.updateSettings(
                LibrarySettings(
                    current.campusId,
                    studentLoan,
                    staffLoan,
                    studentMax,
                    staffMax,
                    // Blank fine fields go out as null.
                    d.finePerDay.trim().ifEmpty { null },
                    d.fineCap.trim().ifEmpty { null },
                    nextAccession,
                ),
            )
            when (result) {
                is AppResult.Success -> {
                    // The settings returned by the server replace the local copy, and the dialog
                    // closes.
                    setState { copy(settings = result.data, settingsDraft = null) }
                    sendEffect(LibraryHomeEffect.Message("Library settings saved"))
                }
                is AppResult.Failure -> setState {
                    copy(settingsDraft = settingsDraft?.copy(saving = false, error = result.error.message))
                }
            }
        }
    }

    /**
     * Shared finish for a successful lend: it tells other listeners that lending data changed,
     * refreshes this screen and shows the message.
     */
    internal fun done(message: String) {
        dataChanges.notifyLibraryChanged()
        reload()
        sendEffect(LibraryHomeEffect.Message(message))
    }

    /**
     * When no issue draft is open, this does nothing, because issue?.block() stays null.
     */
    private fun editIssue(block: IssueDraft.() -> IssueDraft) {
        setState { copy(issue = issue?.block()) }
    }

    /**
     * Like editIssue, this does nothing when no return dialog is open.
     */
    internal fun editClose(block: CloseDraft.() -> CloseDraft) {
        setState { copy(closing = closing?.block()) }
    }

    /**
     * Only super admins send an explicit campus, the active one from CampusRepository; for every
     * other user null is sent.
     */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    /**
     * Uses the device's default time zone, as dayLabel and dueLabel do, so all three agree on
     * which day is today.
     */
    private fun today(): LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault())

    /**
     * Numbers become strings for the form; fine amounts lose a trailing ".00", and null fines
     * become empty fields.
     */
    private fun LibrarySettings.toDraft() = SettingsDraft(
        studentLoanDays = studentLoanDays.toString(),
        studentMaxBooks = studentMaxBooks.toString(),
        staffLoanDays = staffLoanDays.toString(),
        staffMaxBooks = staffMaxBooks.toString(),
        finePerDay = finePerDay?.removeSuffix(".00") ?: "",
        fineCap = fineCap?.removeSuffix(".00") ?: "",
        nextAccession = nextAccession.toString(),
    )

    private companion object {
        const val SEARCH_DEBOUNCE_MS = 300L
    }
}

/**
 * An unparseable input is returned unchanged, so the caller still has something to show.
 */
fun dayLabel(iso: String): String {
    val d = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return iso
    val months = listOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
    )
    val thisYear = Clock.System.todayIn(TimeZone.currentSystemDefault()).year
    // Month ordinal is 0 for January, which matches the list index. The year is appended only when
    // it differs from the current one, so a date this year reads as day and short month alone.
    return "${d.day} ${months[d.month.ordinal]}" + (if (d.year != thisYear) " ${d.year}" else "")
}

/** Due string for a loan; null when the date can't be parsed or is already past. */
fun dueLabel(loan: LibraryLoan): String? {
    // The count is whole days from today to the due date, so a loan due two days from now gives
    // "Due in 2 days".
    val d = runCatching { LocalDate.parse(loan.dueOn) }.getOrNull() ?: return null
    val days = Clock.System.todayIn(TimeZone.currentSystemDefault()).daysUntil(d)
    return when {
        days < 0 -> null
        days == 0 -> "Due today"
        days == 1 -> "Due tomorrow"
        else -> "Due in $days days"
    }
}

/**
 * Only exactly 1 takes the singular, so 0 reads "0 days late".
 */
fun lateLabel(loan: LibraryLoan): String =
    "${loan.daysLate} ${if (loan.daysLate == 1) "day" else "days"} late"
