package online.renlenex.app.feature.attendance

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StudentAttendanceMark
import online.renlenex.app.domain.model.TeacherClass
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.NotificationRepository

/**
 * Student roll call: pick a class and a date, mark each student, save, and
 * optionally alert the parents of the absentees. Emits [StudentAttendanceEffect].
 */
class StudentAttendanceViewModel(
    private val attendanceRepository: AttendanceRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val notificationRepository: NotificationRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StudentAttendanceState, StudentAttendanceIntent, StudentAttendanceEffect>(
    StudentAttendanceState(),
) {

    private var rosterJob: Job? = null

    init {
        loadClasses()
        // Runs for the life of viewModelScope and passes each (previous, current) day pair to
        // rollOverTo.
        viewModelScope.launch { watchDayRollover(::rollOverTo) }
    }

    /**
     * Moves the roll call to a new date when [rollCallDateAfterRollover]
     * says it should follow the day change; otherwise leaves it alone.
     */
    private fun rollOverTo(previous: LocalDate, current: LocalDate) {
        // Null means the roll call stays on its date.
        val date = rollCallDateAfterRollover(currentState.date, previous, current) ?: return
        changeDate(date)
    }

    override fun onIntent(intent: StudentAttendanceIntent) {
        when (intent) {
            is StudentAttendanceIntent.SelectClass -> {
                // Re-selecting the same class must not reload, because a reload replaces the rows
                // and would drop any unsaved status changes.
                if (intent.classId == currentState.selectedClassId) return
                setState { copy(selectedClassId = intent.classId, notifyOffer = null, notifyConfirming = false) }
                loadRoster()
            }
            // Day steps go through changeDate so the dots, the override flag and any parent-alert
            // offer are reset along with the date.
            StudentAttendanceIntent.PrevDay -> changeDate(currentState.date.minusDay())
            StudentAttendanceIntent.NextDay -> changeDate(currentState.date.plusDay())
            is StudentAttendanceIntent.SetStatus -> setState {
                copy(
                    rows = rows.map { row ->
                        if (row.studentId == intent.studentId) row.copy(status = intent.status) else row
                    },
                )
            }
            // The flag lasts only until the next roster load or date change; both overwrite it, so
            // it has to be set after the roster for the day has arrived.
            StudentAttendanceIntent.MarkAnyway -> setState { copy(markAnyway = true) }
            StudentAttendanceIntent.MarkAllPresent -> setState {
                // This also overwrites statuses loaded from a saved roll call; nothing is stored
                // until Save.
                copy(rows = rows.map { it.copy(status = "PRESENT") })
            }
            StudentAttendanceIntent.Save -> save()
            StudentAttendanceIntent.NotifyAbsenteesClicked -> setState { copy(notifyConfirming = true) }
            StudentAttendanceIntent.NotifyAbsenteesDismissed -> setState { copy(notifyConfirming = false) }
            StudentAttendanceIntent.NotifyAbsenteesConfirmed -> notifyAbsentees()
            StudentAttendanceIntent.DismissNotifyResult -> setState { copy(notifyResult = null) }
            StudentAttendanceIntent.Retry ->
                if (currentState.classes.isEmpty()) loadClasses() else loadRoster()
        }
    }

    /**
     * A super admin works on the campus chosen in the active-campus picker.
     * For everyone else this is null.
     */
    private fun campusId(): Long? =
        authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }

    /**
     * Loads the class picker, picks a default class and, while the date is
     * today, seeds the per-class "marked" dots from the user's own classes.
     */
    private fun loadClasses() {
        setState { copy(classesLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val mine = ownClasses()
            val result = classRepository.list(null, campusId(), currentAcademicYear())
            when (result) {
                is AppResult.Success -> {
                    val all = result.data.items
                    val ownOnly =
                        all.filter { klass -> mine.any { it.classId == klass.id } }
                    // A teacher sees only what they teach; with no own classes
                    // (or none of them in the list) every class is shown.
                    val classes = if (mine.isNotEmpty() && ownOnly.isNotEmpty()) ownOnly else all
                    // Default to an own class not yet taken today; otherwise
                    // the first class in the list.
                    val selected = currentState.selectedClassId
                        ?: mine.firstOrNull { own -> !own.markedToday && classes.any { it.id == own.classId } }?.classId
                        ?: classes.firstOrNull()?.id
                    // Seed the dots only while the date is today; on other
                    // days [loadRoster] fills them in.
                    val marks =
                        if (currentState.date == attendanceToday()) {
                            // Only dots for classes that are actually in the picker are kept.
                            mine
                                .filter { own -> classes.any { it.id == own.classId } }
                                .associate { it.classId to it.markedToday }
                        } else {
                            emptyMap()
                        }
                    setState {
                        copy(classesLoading = false, classes = classes, selectedClassId = selected, classMarks = marks)
                    }
                    // With no class at all there is nothing to fetch, and the rows stay as they
                    // were.
                    if (selected != null) loadRoster()
                }
                is AppResult.Failure -> setState { copy(classesLoading = false, errorMessage = result.error.message) }
            }
        }
    }

    /**
     * The classes the signed-in user teaches. A user who may manage employees
     * gets an empty list, so [loadClasses] falls back to the full list; a
     * failed fetch also yields an empty list.
     */
    private suspend fun ownClasses(): List<TeacherClass> {
        if (authRepository.currentUser()?.can("MANAGE_EMPLOYEES") == true) return emptyList()
        return (attendanceRepository.myClasses() as? AppResult.Success)?.data?.myClasses ?: emptyList()
    }

    /** Moves the roll call to another date and reloads the roster for it. */
    private fun changeDate(date: LocalDate) {
        // Dots belong to the day that was marked; never carry one onto a new day.
        setState {
            copy(
                date = date,
                classMarks = emptyMap(),
                closed = null,
                markAnyway = false,
                notifyOffer = null,
                notifyConfirming = false,
                notifyResult = null,
            )
        }
        loadRoster()
    }

    /**
     * Loads the pre-filled roll call for the selected class and date.
     * Cancels any in-flight fetch so a fast class or day switch can't show
     * a stale roster.
     */
    private fun loadRoster() {
        val classId = currentState.selectedClassId ?: return
        rosterJob?.cancel()
        // A previous error is cleared so that it does not show over the new fetch.
        setState { copy(rosterLoading = true, errorMessage = null) }
        rosterJob =
            viewModelScope.launch {
                when (
                    val result = attendanceRepository.studentRoster(classId, currentState.date.toString())
                ) {
                    is AppResult.Success -> {
                        val roster = result.data
                        // Any saved row means the day is taken. Saved statuses
                        // carry forward; unmarked students default to Present.
                        val anyMarked = roster.entries.any { it.status != null }
                        val rows =
                            roster.entries.map { e ->
                                AttendanceMarkRow(
                                    studentId = e.studentId,
                                    name = e.fullName,
                                    rollNo = e.rollNo,
                                    admissionNo = e.admissionNo,
                                    photoUrl = e.photoUrl,
                                    status = e.status ?: "PRESENT",
                                )
                            }
                        // The mark goes to the class that was fetched, even if the selection has
                        // since moved on.
                        val currentClassId = classId
                        setState {
                            copy(
                                rosterLoading = false,
                                rows = rows,
                                alreadyRecorded = anyMarked,
                                // This class is taken iff it has saved rows.
                                classMarks = classMarks + (currentClassId to anyMarked),
                                closed = roster.closed,
                                // A day with saved rows is re-sent with the override flag.
                                markAnyway = anyMarked,
                            )
                        }
                    }
                    // The rows belonged to the previous class or date, so they go rather than be saved for this one.
                    is AppResult.Failure ->
                        setState { copy(rosterLoading = false, errorMessage = result.error.message, rows = emptyList(), alreadyRecorded = false) }
                }
            }
    }

    /** Saves the marks, passing the override flag from the state. */
    private fun save() {
        val classId = currentState.selectedClassId ?: return
        if (!currentState.canSave) return
        setState { copy(saving = true) }
        viewModelScope.launch {
            val entries =
                currentState.rows.map { StudentAttendanceMark(it.studentId, it.status) }
            when (
                val result = attendanceRepository.markStudents(
                    classId,
                    currentState.date.toString(),
                    entries,
                    currentState.markAnyway,
                )
            ) {
                is AppResult.Success -> {
                    setState { copy(saving = false) }
                    // The success payload is a number, passed on as an Int count.
                    sendEffect(StudentAttendanceEffect.Saved(result.data.toInt()))
                    // Let every place that shows attendance know it changed.
                    dataChanges.notifyAttendanceChanged()
                    // Re-fetch so we display the freshly-saved rows.
                    loadRoster()
                    // Offer to tell the parents of anyone marked ABSENT.
                    offerToNotifyAbsentees(classId)
                }
                is AppResult.Failure -> {
                    // The saving flag is cleared on both outcomes, so the screen never stays in
                    // the saving state.
                    setState { copy(saving = false) }
                    sendEffect(
                        StudentAttendanceEffect.Error(result.error.message ?: "Couldn't save attendance"),
                    )
                }
            }
        }
    }

    /**
     * Offers to notify the parents of this roll call's absentees, but only
     * when the user may send alerts, the channel is enabled and has a token,
     * and a preview run reports that some message would be queued.
     */
    private fun offerToNotifyAbsentees(classId: Long) {
        // Clears any offer or result left by an earlier save, so a run that ends without an offer
        // does not leave an old one showing.
        setState { copy(notifyOffer = null, notifyResult = null) }
        if (!canSendMessages()) return
        // The count comes from the rows in memory when this is called. For example, 3 ABSENT rows
        // give an offer with absent = 3, whatever the preview reports as queued.
        val absent = currentState.rows.count { it.status == "ABSENT" }
        if (absent == 0) return
        viewModelScope.launch {
            val channel =
                (notificationRepository.channel(campusId()) as? AppResult.Success)?.data ?: return@launch
            // A disabled channel or a missing token ends here without any message to the user.
            if (!channel.enabled || !channel.hasToken) return@launch
            val queued =
                (
                    notificationRepository
                        .notifyAbsentees(currentState.date.toString(), listOf(classId), campusId(), true)
                        as? AppResult.Success
                    )
                    ?.data
                    ?.queued ?: 0
            if (queued > 0 && currentState.selectedClassId == classId) {
                setState { copy(notifyOffer = NotifyAbsenteesOffer(absent, queued)) }
            }
        }
    }

    /** The user asked for it; actually send, then say what happened. */
    private fun notifyAbsentees() {
        // Sends for the currently selected class and date, not for the class the offer was made
        // for.
        val classId = currentState.selectedClassId ?: return
        setState { copy(notifyConfirming = false, notifying = true) }
        viewModelScope.launch {
            val result =
                notificationRepository
                    .notifyAbsentees(currentState.date.toString(), listOf(classId), campusId(), false)
            val message =
                when (result) {
                    is AppResult.Success ->
                        result.data.detail ?: "Told ${result.data.sent} parent(s). ${result.data.failed} failed."
                    is AppResult.Failure -> result.error.message
                }
            // The offer is cleared whether or not the send worked, so the prompt does not come
            // back after an attempt.
            setState { copy(notifyOffer = null, notifying = false, notifyResult = message) }
        }
    }

    /** Gates the in-app parent alert behind the SEND_ALERTS permission. */
    private fun canSendMessages(): Boolean = authRepository.currentUser()?.can("SEND_ALERTS") ?: false
}
