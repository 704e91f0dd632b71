/*
 * Defines every action the Routes screen can send as one sealed type, so a `when` over a
 * `RouteIntent` can be checked for exhaustiveness. Objects carry no data, while data classes carry
 * the ids, text or students they act on. The intents fall into groups: the bulk stop edit, the
 * stop detail with student moves and take-off, an add-students flow, the route form, printing and
 * deletion.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.StopStudent

/**
 * The Routes screen contract. Bulk edit starts with [StartEditing]: the `Set*`, `Move*` and
 * [ToggleRemove] intents adjust the working copy, [Save] commits it and
 * [RequestDiscard]/[ConfirmDiscard] revert it. Route deletion is confirmed too.
 */
public sealed interface RouteIntent : UiIntent {
    public data object Refresh : RouteIntent
    public data object StartEditing : RouteIntent
    public data object AddStop : RouteIntent
    /**
     * These bulk-edit intents address rows by `key`, a Long distinct from the `stopId` that
     * `OpenStop` uses.
     */
    public data class SetName(val key: Long, val value: String) : RouteIntent
    public data class SetPickup(val key: Long, val value: String) : RouteIntent
    public data class SetDrop(val key: Long, val value: String) : RouteIntent
    /**
     * `bandId` is non-null, so unlike `RouteVehicle`, this intent can only assign a band and never
     * clear it.
     */
    public data class SetBand(val key: Long, val bandId: Long) : RouteIntent
    public data class MoveUp(val key: Long) : RouteIntent
    public data class MoveDown(val key: Long) : RouteIntent
    public data class ToggleRemove(val key: Long) : RouteIntent
    public data object Save : RouteIntent
    public data object RequestDiscard : RouteIntent
    public data object ConfirmDiscard : RouteIntent
    public data object CancelDiscard : RouteIntent
    public data class OpenStop(val stopId: Long) : RouteIntent
    public data object CloseStop : RouteIntent
    /**
     * Carries the whole `StopStudent` rather than an id.
     */
    public data class Move(val student: StopStudent) : RouteIntent
    public data object DoneMoving : RouteIntent
    public data class TakeOff(val student: StopStudent) : RouteIntent
    /**
     * Carries no student, so it can only act on the one already named by a prior `TakeOff`.
     */
    public data object ConfirmTakeOff : RouteIntent
    public data object CancelTakeOff : RouteIntent
    /**
     * `stopId` may be null, and `AddPickStop` supplies a stop later.
     */
    public data class OpenAdd(val stopId: Long?) : RouteIntent
    public data object CloseAdd : RouteIntent
    public data class AddPickStop(val stopId: Long) : RouteIntent
    public data class SwitchAddMode(val mode: AddMode) : RouteIntent
    public data class AddPickClass(val classId: Long) : RouteIntent
    public data class AddQuery(val value: String) : RouteIntent
    public data class AddToggle(val studentId: Long) : RouteIntent
    /**
     * Carries no ids, so it acts on the current selection.
     */
    public data object AddToggleAll : RouteIntent
    public data object AddConfirm : RouteIntent
    public data object EditRoute : RouteIntent
    public data class RouteName(val value: String) : RouteIntent
    /** Pick the route's vehicle; null = unassigned. */
    public data class RouteVehicle(val vehicleId: Long?) : RouteIntent
    public data object SaveRoute : RouteIntent
    public data object CancelRouteForm : RouteIntent
    public data object Print : RouteIntent
    /** Ask for confirmation before deleting the route. */
    public data object RequestDelete : RouteIntent
    public data object ConfirmDelete : RouteIntent
    public data object CancelDelete : RouteIntent
}
