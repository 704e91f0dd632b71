/*
 * Defines the closed set of UiIntent actions for student attendance as a sealed hierarchy, so a
 * Kotlin when over these values can be exhaustive.
 */
package online.renlenex.app.feature.attendance

import online.renlenex.app.core.mvi.UiIntent

sealed interface StudentAttendanceIntent : UiIntent {
    data class SelectClass(val classId: Long) : StudentAttendanceIntent
    data object PrevDay : StudentAttendanceIntent
    data object NextDay : StudentAttendanceIntent
    /**
     * The status is a plain String, so this type does not restrict which values can arrive.
     */
    data class SetStatus(val studentId: Long, val status: String) : StudentAttendanceIntent
    data object MarkAllPresent : StudentAttendanceIntent
    data object MarkAnyway : StudentAttendanceIntent
    data object Save : StudentAttendanceIntent
    data object Retry : StudentAttendanceIntent
    /**
     * Notifying absentees uses three separate intents for click, confirm and dismiss.
     */
    data object NotifyAbsenteesClicked : StudentAttendanceIntent
    data object NotifyAbsenteesConfirmed : StudentAttendanceIntent
    data object NotifyAbsenteesDismissed : StudentAttendanceIntent
    data object DismissNotifyResult : StudentAttendanceIntent
}
