/*
 * Defines the vehicles screen's effects, whose only kind carries message text.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiEffect

sealed interface VehiclesEffect : UiEffect {
    data class Message(val text: String) : VehiclesEffect
}
