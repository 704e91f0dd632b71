package online.renlenex.app.feature.fees.publish

import online.renlenex.app.core.mvi.UiEffect

/** One-off effects for the generate-and-publish invoices flow. */
sealed interface PublishInvoicesEffect : UiEffect {
    /** The invoices were published. */
    data object Published : PublishInvoicesEffect

    /** A document is ready to open, given as [html] under [fileName]. */
    data class OpenDocument(val fileName: String, val html: String) : PublishInvoicesEffect

    /**
     * Reports a failure through [message]; as an effect it is delivered once instead of being held
     * in state.
     */
    data class Error(val message: String) : PublishInvoicesEffect
}
