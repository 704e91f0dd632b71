/*
 * One-shot events for the transport home screen: open a route (optionally editing stops), show an
 * error, or open named HTML.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiEffect

sealed interface TransportHomeEffect : UiEffect {
    data class OpenRoute(val routeId: Long, val editStops: Boolean) : TransportHomeEffect

    data class Error(val message: String) : TransportHomeEffect

    data class OpenDocument(val fileName: String, val html: String) : TransportHomeEffect
}
