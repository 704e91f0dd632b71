package online.renlenex.app.feature.attendance

import online.renlenex.app.core.mvi.UiIntent

/** Every user action the Attendance Home hub can send. */
sealed interface AttendanceHomeIntent : UiIntent {
    /**
     * A data object: one shared instance that carries no parameters.
     */
    data object Refresh : AttendanceHomeIntent
}
