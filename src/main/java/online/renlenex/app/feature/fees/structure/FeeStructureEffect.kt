/*
 * Defines FeeStructureEffect, a UiEffect whose only case is Created.
 */
package online.renlenex.app.feature.fees.structure

import online.renlenex.app.core.mvi.UiEffect

sealed interface FeeStructureEffect : UiEffect {
    data object Created : FeeStructureEffect
}
