/*
 * Declares a sealed family of school-calendar UI effects, such as a text-carrying Message.
 */
package online.renlenex.app.feature.calendar

import online.renlenex.app.core.mvi.UiEffect

sealed interface SchoolCalendarEffect : UiEffect {
    data class Message(val text: String) : SchoolCalendarEffect
}
