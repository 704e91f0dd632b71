package online.renlenex.app.feature.fees.invoices

import online.renlenex.app.core.mvi.UiEffect

/** One-shot signals. */
sealed interface InvoiceListEffect : UiEffect {
    /** Opens the generated invoice HTML as a document. */
    data class OpenDocument(val fileName: String, val html: String) : InvoiceListEffect
    /**
     * Both carry display text; Error marks a failure and Message a plain notice.
     */
    data class Error(val message: String) : InvoiceListEffect
    data class Message(val text: String) : InvoiceListEffect
}
