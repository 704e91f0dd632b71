/*
 * Declares the one-off effects of the issue screen, each carrying its text.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiEffect

sealed interface StoreIssueEffect : UiEffect {
    data class Message(val text: String) : StoreIssueEffect

    data class Done(val text: String) : StoreIssueEffect
}
