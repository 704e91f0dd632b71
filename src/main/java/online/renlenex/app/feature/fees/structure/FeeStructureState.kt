/*
 * Holds one screen's fee structure data: loaded structures with their loading and error flags, and
 * a form draft with field errors and the submit outcome.
 */
package online.renlenex.app.feature.fees.structure

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.FeeStructure

/**
 * Only classId is required; heads starts as one empty draft, and the view model never lets it drop
 * below one row.
 */
data class FeeStructureState(
    val classId: Long,
    val isLoading: Boolean = true,
    val structures: List<FeeStructure> = emptyList(),
    val loadError: String? = null,
    val academicYear: String = "",
    val heads: List<HeadDraft> = listOf(HeadDraft()),
    val academicYearError: String? = null,
    val isSubmitting: Boolean = false,
    val formError: String? = null,
    val successMessage: String? = null,
) : UiState
