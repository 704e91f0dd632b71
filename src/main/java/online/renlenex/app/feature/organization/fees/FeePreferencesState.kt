/*
 * Holds the fee preferences screen state as one immutable data class implementing UiState, so each
 * change is made by copying it with new values.
 */
package online.renlenex.app.feature.organization.fees

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.CollectionFrequency
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.DiscountType
import online.renlenex.app.domain.model.ThermalWidth

/**
 * Grace days and late fee value are kept as strings, each paired with its own error field;
 * isLoading starts true and thermalWidth defaults to MM_80.
 */
data class FeePreferencesState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val collectionFrequency: CollectionFrequency? = null,
    val discountType: DiscountType? = null,
    val thermalWidth: ThermalWidth = ThermalWidth.MM_80,
    // Late fees.
    val lateFeeEnabled: Boolean = false,
    val lateFeeGraceDays: String = "",
    val lateFeeType: DiscountKind = DiscountKind.FLAT,
    val lateFeeValue: String = "",
    val lateFeeLoaded: Boolean = false,
    val lateFeeGraceError: String? = null,
    val lateFeeValueError: String? = null,
    val frequencyError: String? = null,
    val discountError: String? = null,
    val isSaving: Boolean = false,
    val saveError: String? = null,
    val successMessage: String? = null,
) : UiState
