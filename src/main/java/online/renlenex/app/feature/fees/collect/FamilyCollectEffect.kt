package online.renlenex.app.feature.fees.collect

import online.renlenex.app.core.mvi.UiEffect

/** One-off events of the family collect sheet. */
sealed interface FamilyCollectEffect : UiEffect {
    /** The sheet is done and closes. */
    data object Close : FamilyCollectEffect

    /** The family receipt, as [html], to open as a document. */
    data class OpenReceiptDoc(val html: String) : FamilyCollectEffect
}
