/*
 * Lists the vehicles screen's actions, such as opening the editor blank or for a vehicle, editing,
 * saving, deleting and closing it.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.Vehicle

/** Screen intents. */
sealed interface VehiclesIntent : UiIntent {
    data object Add : VehiclesIntent
    data class Edit(val vehicle: Vehicle) : VehiclesIntent
    /**
     * Carries the whole updated draft rather than one changed field.
     */
    data class Field(val draft: VehicleDraft) : VehiclesIntent
    data object Save : VehiclesIntent
    data object Delete : VehiclesIntent
    data object Close : VehiclesIntent
}
