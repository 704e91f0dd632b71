/*
 * Outcomes sent as UiEffect values: a save reporting how many were marked, or an error message.
 */
package online.renlenex.app.feature.attendance

import online.renlenex.app.core.mvi.UiEffect

sealed interface StaffAttendanceEffect : UiEffect {
    data class Saved(val marked: Int) : StaffAttendanceEffect
    data class Error(val message: String) : StaffAttendanceEffect
}
