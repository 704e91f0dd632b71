package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AssessmentScheme

/** Assessment schemes of an academic year, split into active and other ones. */
data class SchemesState(
    val isLoading: Boolean = true,
    val academicYear: String = "",
    val schemes: List<AssessmentScheme> = emptyList(),
    val errorMessage: String? = null,
) : UiState {
    /**
     * Computed on each access. Status must equal "ACTIVE" exactly, so every scheme lands in
     * exactly one of the two lists.
     */
    val active: List<AssessmentScheme> get() = schemes.filter { it.status == "ACTIVE" }
    val others: List<AssessmentScheme> get() = schemes.filterNot { it.status == "ACTIVE" }
    val isEmpty: Boolean get() = schemes.isEmpty()
}
