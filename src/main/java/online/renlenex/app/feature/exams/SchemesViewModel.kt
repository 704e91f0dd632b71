/*
 * Loads the current academic year's assessment schemes into SchemesState and deletes schemes on
 * request. Each intent routes to load or delete, and both run in viewModelScope and fold the
 * AppResult into state through setState. The campus scope comes from the signed-in user: a super
 * admin passes the active campus id, and everyone else passes null.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ExamRepository

/** Loads the assessment schemes of the current academic year and deletes schemes. */
class SchemesViewModel(
    private val examRepository: ExamRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<SchemesState, SchemesIntent, SchemesEffect>(SchemesState()) {

    /**
     * The load starts as soon as the view model is built, which matches the default isLoading of
     * true.
     */
    init { load() }

    override fun onIntent(intent: SchemesIntent) {
        when (intent) {
            SchemesIntent.Load -> load()
            is SchemesIntent.Deleted -> delete(intent.id)
        }
    }

    /** Only a super admin scopes the request to the active campus. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private fun load() {
        // Clearing the old error lets a retry show only the loading state.
        setState { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // The year is stored on both success and failure, so the screen can name it even when
            // the load fails.
            val year = currentAcademicYear()
            when (val r = examRepository.assessmentSchemes(campusId(), year)) {
                is AppResult.Success -> setState { it.copy(isLoading = false, academicYear = year, schemes = r.data) }
                is AppResult.Failure -> setState { it.copy(isLoading = false, academicYear = year, errorMessage = r.error.message) }
            }
        }
    }

    private fun delete(id: Long) {
        viewModelScope.launch {
            // A successful delete reloads the whole list instead of removing the item locally, and
            // a failure keeps the current list and shows the message.
            when (val r = examRepository.deleteAssessmentScheme(id)) {
                is AppResult.Success -> load()
                is AppResult.Failure -> setState { it.copy(isLoading = false, errorMessage = r.error.message) }
            }
        }
    }
}
