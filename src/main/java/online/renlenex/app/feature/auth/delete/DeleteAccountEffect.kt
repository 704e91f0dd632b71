/*
 * Sealed effect type whose only case, Deleted, is a single UiEffect signal.
 */
package online.renlenex.app.feature.auth.delete

import online.renlenex.app.core.mvi.UiEffect

internal sealed interface DeleteAccountEffect : UiEffect {
    data object Deleted : DeleteAccountEffect
}
