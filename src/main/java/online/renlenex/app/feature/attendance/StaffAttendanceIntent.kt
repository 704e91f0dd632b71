/*
 * User actions as UiIntent values: moving between days, editing one employee by id, marking
 * everyone present, saving and retrying.
 */
package online.renlenex.app.feature.attendance

import online.renlenex.app.core.mvi.UiIntent

sealed interface StaffAttendanceIntent : UiIntent {
    data object PrevDay : StaffAttendanceIntent
    data object NextDay : StaffAttendanceIntent
    /**
     * Status and check-in and check-out times are carried as unchecked strings.
     */
    data class SetStatus(val employeeId: Long, val status: String) : StaffAttendanceIntent
    data class SetCheckIn(val employeeId: Long, val value: String) : StaffAttendanceIntent
    data class SetCheckOut(val employeeId: Long, val value: String) : StaffAttendanceIntent
    data object MarkAllPresent : StaffAttendanceIntent
    data object Save : StaffAttendanceIntent
    data object Retry : StaffAttendanceIntent
}
