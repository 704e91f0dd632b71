/*
 * Defines the closed set of user actions on the transport route board: refreshing it, opening the
 * unplaced-rider bin and placing riders, drafting a new route, and choosing routes to print.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.UnplacedRider

/**
 * Transport home — the route board's intents.
 */
sealed interface TransportHomeIntent : UiIntent {
    data object Refresh : TransportHomeIntent

    /** Open / close the unplaced bin. */
    data object ShowUnplaced : TransportHomeIntent
    data object HideUnplaced : TransportHomeIntent

    /** Place this rider. */
    data class Place(val rider: UnplacedRider) : TransportHomeIntent
    data object DonePlacing : TransportHomeIntent

    /**
     * The draft-route intents carry a name and an optional vehicle id, where null means no vehicle
     * is chosen.
     */
    data object NewRoute : TransportHomeIntent
    data class NewRouteName(val value: String) : TransportHomeIntent
    data class NewRouteVehicle(val vehicleId: Long?) : TransportHomeIntent
    data object CreateRoute : TransportHomeIntent
    data object CancelNewRoute : TransportHomeIntent

    /**
     * Print selection toggles individual routes by id, or all of them, before RunPrint.
     */
    data object OpenPrint : TransportHomeIntent
    data object ClosePrint : TransportHomeIntent
    data class TogglePrintRoute(val routeId: Long) : TransportHomeIntent
    data object ToggleAllPrint : TransportHomeIntent
    data object RunPrint : TransportHomeIntent
}
