/*
 * Three actions a stop picker can send: pick a route by id, pick a stop by id, or save.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiIntent

sealed interface StopPickerIntent : UiIntent {
    data class PickRoute(val routeId: Long) : StopPickerIntent
    data class PickStop(val stopId: Long) : StopPickerIntent
    data object Save : StopPickerIntent
}
