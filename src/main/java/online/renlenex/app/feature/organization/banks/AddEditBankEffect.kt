/*
 * Marks a one-shot event telling the screen that the bank was saved; it carries no data.
 */
package online.renlenex.app.feature.organization.banks

import online.renlenex.app.core.mvi.UiEffect

sealed interface AddEditBankEffect : UiEffect {
    data object Saved : AddEditBankEffect
}
