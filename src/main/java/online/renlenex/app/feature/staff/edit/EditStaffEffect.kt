/*
 * One-off events from the staff edit screen; Saved is the only case.
 */
package online.renlenex.app.feature.staff.edit

import online.renlenex.app.core.mvi.UiEffect

sealed interface EditStaffEffect : UiEffect {
    data object Saved : EditStaffEffect
}
