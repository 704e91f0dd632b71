/*
 * Defines the one-time effects the edit-class screen can emit; Saved is the only case.
 */
package online.renlenex.app.feature.classes.edit

import online.renlenex.app.core.mvi.UiEffect

sealed interface EditClassEffect : UiEffect {
    data object Saved : EditClassEffect
}
