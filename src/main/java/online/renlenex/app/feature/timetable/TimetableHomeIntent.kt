/*
 * Defines the closed set of timetable home actions; the object intents carry no data, while the
 * print selection intents carry a target or a Long id.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiIntent

/** Every user action on the timetable home screen. */
sealed interface TimetableHomeIntent : UiIntent {
    data object Refresh : TimetableHomeIntent
    data object OpenCover : TimetableHomeIntent
    data object CloseCover : TimetableHomeIntent
    data object OpenPrint : TimetableHomeIntent
    data object ClosePrint : TimetableHomeIntent
    data class SelectPrintTarget(val target: PrintTarget) : TimetableHomeIntent
    /**
     * As data classes, two toggle intents with the same id are equal.
     */
    data class TogglePrintClass(val classId: Long) : TimetableHomeIntent
    data class TogglePrintTeacher(val teacherId: Long) : TimetableHomeIntent
    data object ToggleAllPrint : TimetableHomeIntent
    data object RunPrint : TimetableHomeIntent
}
