package online.renlenex.app.feature.messaging

import online.renlenex.app.core.mvi.UiIntent

/** Every user action on Quick Send. */
sealed interface QuickSendIntent : UiIntent {
    /** Reload the Quick Send data. */
    data object Refresh : QuickSendIntent

    /** The operator tapped an action tile. */
    data class Clicked(val kind: QuickSendKind) : QuickSendIntent

    /** Confirm-sheet CTA: run the send. */
    data object Confirm : QuickSendIntent

    /** Dismiss the confirm sheet. */
    data object Dismiss : QuickSendIntent

    /** Dismiss the result sheet. */
    data object DismissResult : QuickSendIntent
}
