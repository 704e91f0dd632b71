package online.renlenex.app.feature.fees.charges

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.ChargeItem

/**
 * Sealed, so a `when` over these intents must cover every case.
 */
sealed interface ChargeItemsIntent : UiIntent {
    data object Load : ChargeItemsIntent

    /** Open the form blank, to add a new charge item. */
    data object AddClicked : ChargeItemsIntent

    /** Open the form prefilled with [item], to edit it. */
    data class EditClicked(val item: ChargeItem) : ChargeItemsIntent

    /**
     * The amount arrives as typed text, matching the String `ChargeItemForm.amount`, not as a
     * number.
     */
    data class NameChanged(val value: String) : ChargeItemsIntent
    data class AmountChanged(val value: String) : ChargeItemsIntent
    data class ActiveChanged(val value: Boolean) : ChargeItemsIntent

    /** Save the form. */
    data object FormSubmit : ChargeItemsIntent

    /** Close the form without saving. */
    data object FormDismissed : ChargeItemsIntent

    /** Delete the charge item with [id]. */
    data class Delete(val id: Long) : ChargeItemsIntent
}
