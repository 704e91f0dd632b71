/*
 * One-shot UI effect type with a single Done signal.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiEffect

sealed interface StopPickerEffect : UiEffect {
    data object Done : StopPickerEffect
}
