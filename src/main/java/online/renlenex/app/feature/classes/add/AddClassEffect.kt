/*
 * Declares the one-shot effects of the add-class flow, which has a single case, Created.
 */
package online.renlenex.app.feature.classes.add

import online.renlenex.app.core.mvi.UiEffect

sealed interface AddClassEffect : UiEffect {
    data object Created : AddClassEffect
}
