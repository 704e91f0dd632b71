package online.renlenex.app.feature.attendance

import online.renlenex.app.core.mvi.UiEffect

/** A transient event for the Attendance Home hub, such as navigation or a one-off message. */
sealed interface AttendanceHomeEffect : UiEffect
