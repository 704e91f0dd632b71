/*
 * Marker type for one-off UI events of the bank accounts screen.
 */
package online.renlenex.app.feature.organization.banks

import online.renlenex.app.core.mvi.UiEffect

interface BankAccountsEffect : UiEffect
