package online.renlenex.app.feature.fees.collect

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.feature.store.StorePick

/** UI intents for the family collection screen. */
sealed interface FamilyCollectIntent : UiIntent {
    data object Load : FamilyCollectIntent
    /**
     * Carries the raw field text rather than a number, so empty or partly typed input can reach
     * the state unchanged.
     */
    data class TotalReceivedChanged(val value: String) : FamilyCollectIntent
    data object SuggestSplit : FamilyCollectIntent
    /**
     * The edited amount is keyed by studentId, so each family member's row is changed
     * independently; the value is raw text as typed.
     */
    data class AmountChanged(val studentId: Long, val value: String) : FamilyCollectIntent
    data class ModeChanged(val mode: PaymentMode) : FamilyCollectIntent
    data object Submit : FamilyCollectIntent

    /** Print the receipt in the given format. */
    data class PrintReceipt(val format: ReceiptFormat) : FamilyCollectIntent

    /** Send the receipt over SMS. */
    data object SendReceiptSms : FamilyCollectIntent

    /** The receipt was dismissed. */
    data object ReceiptDismissed : FamilyCollectIntent

    /** The "add charge" action was clicked. */
    data object AddChargeClicked : FamilyCollectIntent
    /**
     * The charge dialog's fields, starting here, are each set by their own intent.
     */
    data class ChargeStudentSelected(val studentId: Long) : FamilyCollectIntent
    data class ChargeItemSelected(val itemId: Long) : FamilyCollectIntent
    data class ChargeNameChanged(val value: String) : FamilyCollectIntent
    data class ChargeAmountChanged(val value: String) : FamilyCollectIntent
    data class ChargeNoteChanged(val value: String) : FamilyCollectIntent
    data object ChargeSubmit : FamilyCollectIntent
    data object ChargeDismissed : FamilyCollectIntent

    /** Undo the charge with the given local id. */
    data class UndoCharge(val localId: String) : FamilyCollectIntent

    /** A pick made in the store. */
    data class StorePicked(val pick: StorePick) : FamilyCollectIntent
}
