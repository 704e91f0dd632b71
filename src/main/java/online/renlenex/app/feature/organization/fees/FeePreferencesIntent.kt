/*
 * Declares the closed set of intents for fee preferences: a Load and a Save action, plus a change
 * intent for each editable setting that carries the new value.
 */
package online.renlenex.app.feature.organization.fees

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.CollectionFrequency
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.DiscountType
import online.renlenex.app.domain.model.ThermalWidth

sealed interface FeePreferencesIntent : UiIntent {
    data object Load : FeePreferencesIntent
    data class FrequencyChanged(val value: CollectionFrequency) : FeePreferencesIntent
    data class DiscountChanged(val value: DiscountType) : FeePreferencesIntent
    data class ThermalWidthChanged(val value: ThermalWidth) : FeePreferencesIntent
    data class LateFeeEnabledChanged(val value: Boolean) : FeePreferencesIntent
    /**
     * Grace days are carried as a String rather than a number, as is the late fee value, so these
     * intents hold whatever text was entered.
     */
    data class LateFeeGraceDaysChanged(val value: String) : FeePreferencesIntent
    data class LateFeeTypeChanged(val value: DiscountKind) : FeePreferencesIntent
    data class LateFeeValueChanged(val value: String) : FeePreferencesIntent
    data object Save : FeePreferencesIntent
}
