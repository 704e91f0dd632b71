/*
 * One-shot student attendance effects: a completed save carrying the marked count, or an error
 * message.
 */
package online.renlenex.app.feature.attendance

import online.renlenex.app.core.mvi.UiEffect

sealed interface StudentAttendanceEffect : UiEffect {
    data class Saved(val marked: Int) : StudentAttendanceEffect
    data class Error(val message: String) : StudentAttendanceEffect
}
