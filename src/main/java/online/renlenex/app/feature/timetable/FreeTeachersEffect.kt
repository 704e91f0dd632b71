/*
 * Carries one-shot error messages from the free-teachers screen to the UI.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiEffect

sealed interface FreeTeachersEffect : UiEffect {
    data class Error(val message: String) : FreeTeachersEffect
}
