/*
 * Declares this feature's UiEffect cases; Saved is the only one and carries no data.
 */
package online.renlenex.app.feature.fees.plan

import online.renlenex.app.core.mvi.UiEffect

sealed interface FeePlanEffect : UiEffect {
    data object Saved : FeePlanEffect
}
