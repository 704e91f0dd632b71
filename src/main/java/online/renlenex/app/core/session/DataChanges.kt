/*
 * Broadcasts app-wide change pulses. Each data area pairs a private MutableSharedFlow, a read-only
 * SharedFlow view that screens collect, and a notify function that emits Unit with tryEmit.
 * Because tryEmit never suspends, any code can signal a change without a coroutine. With no
 * collector subscribed, the pulse is simply dropped, and nothing replays to a screen that
 * subscribes later, so a screen should load its data on its own first. The unread conversation
 * count is held in a StateFlow instead, so a new collector gets the latest count at once.
 */
package online.renlenex.app.core.session

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * App-wide "something changed" pulses. A mutation notifies the matching flow; screens collect it
 * and refetch. [unreadConversations] additionally holds the unread conversation count (never negative).
 */
class DataChanges {
    /**
     * Holds 0 until setUnreadConversations is first called. A StateFlow skips equal values, so
     * setting the same count twice does not notify collectors again.
     */
    private val _unreadConversations = MutableStateFlow(0)
    val unreadConversations: StateFlow<Int> = _unreadConversations
    /**
     * Negative input is clamped, so -3 becomes 0 and 5 stays 5.
     */
    fun setUnreadConversations(count: Int) { _unreadConversations.value = count.coerceAtLeast(0) }

    /**
     * The one extra buffer slot lets a single pulse wait while a collector is still busy. A
     * further tryEmit then fails and is dropped instead of suspending the caller, and one refetch
     * covers both changes.
     */
    private val _studentsChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val studentsChanged: SharedFlow<Unit> = _studentsChanged
    fun notifyStudentsChanged() { _studentsChanged.tryEmit(Unit) }

    private val _staffChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val staffChanged: SharedFlow<Unit> = _staffChanged
    fun notifyStaffChanged() { _staffChanged.tryEmit(Unit) }

    private val _usersChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val usersChanged: SharedFlow<Unit> = _usersChanged
    fun notifyUsersChanged() { _usersChanged.tryEmit(Unit) }

    private val _attendanceChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val attendanceChanged: SharedFlow<Unit> = _attendanceChanged
    fun notifyAttendanceChanged() { _attendanceChanged.tryEmit(Unit) }

    private val _examsChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val examsChanged: SharedFlow<Unit> = _examsChanged
    fun notifyExamsChanged() { _examsChanged.tryEmit(Unit) }

    private val _timetableChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val timetableChanged: SharedFlow<Unit> = _timetableChanged
    fun notifyTimetableChanged() { _timetableChanged.tryEmit(Unit) }

    private val _transportChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val transportChanged: SharedFlow<Unit> = _transportChanged
    fun notifyTransportChanged() { _transportChanged.tryEmit(Unit) }

    private val _classesChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val classesChanged: SharedFlow<Unit> = _classesChanged
    fun notifyClassesChanged() { _classesChanged.tryEmit(Unit) }

    private val _organizationChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val organizationChanged: SharedFlow<Unit> = _organizationChanged
    /**
     * This uses the same one-slot pulse as the flows above, and the notify call returns at once
     * whether or not a screen is listening.
     */
    fun notifyOrganizationChanged() { _organizationChanged.tryEmit(Unit) }

    private val _bankAccountsChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val bankAccountsChanged: SharedFlow<Unit> = _bankAccountsChanged
    fun notifyBankAccountsChanged() { _bankAccountsChanged.tryEmit(Unit) }

    private val _certificatesChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val certificatesChanged: SharedFlow<Unit> = _certificatesChanged
    fun notifyCertificatesChanged() { _certificatesChanged.tryEmit(Unit) }

    private val _feeStructuresChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val feeStructuresChanged: SharedFlow<Unit> = _feeStructuresChanged
    fun notifyFeeStructuresChanged() { _feeStructuresChanged.tryEmit(Unit) }

    private val _payrollChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val payrollChanged: SharedFlow<Unit> = _payrollChanged
    fun notifyPayrollChanged() { _payrollChanged.tryEmit(Unit) }

    private val _libraryChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val libraryChanged: SharedFlow<Unit> = _libraryChanged
    fun notifyLibraryChanged() { _libraryChanged.tryEmit(Unit) }

    private val _storeChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val storeChanged: SharedFlow<Unit> = _storeChanged
    fun notifyStoreChanged() { _storeChanged.tryEmit(Unit) }

    private val _homeworkChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val homeworkChanged: SharedFlow<Unit> = _homeworkChanged
    /**
     * Each notify function emits only on its own flow, so a homework change reaches only
     * collectors of homeworkChanged.
     */
    fun notifyHomeworkChanged() { _homeworkChanged.tryEmit(Unit) }
}
