/*
 * Declares an empty marker interface, so charge-item effects share one UiEffect subtype.
 */
package online.renlenex.app.feature.fees.charges

import online.renlenex.app.core.mvi.UiEffect

interface ChargeItemsEffect : UiEffect
