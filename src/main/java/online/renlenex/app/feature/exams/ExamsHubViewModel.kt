/*
 * Drives the exams hub screen by fetching the academic year's exams and publishing them as state,
 * along with final-result and settings data for users allowed to manage exams. A fetch runs at
 * construction, on each examsChanged emission, on the Refresh intent and on reload(), all through
 * load(). Each load cancels the previous one, so only the latest fetch writes state.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ExamRepository

class ExamsHubViewModel(
    private val exams: ExamRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    dataChanges: DataChanges,
) : MviViewModel<ExamsHubState, ExamsHubIntent, ExamsHubEffect>(
    ExamsHubState(canManage = authRepository.currentUser()?.can("MANAGE_EXAMS") == true),
) {

    /**
     * Holds the fetch in flight so that a newer load can cancel it before its results arrive.
     */
    private var loadJob: Job? = null

    init {
        load()
        // Refresh whenever examinations change.
        viewModelScope.launch {
            dataChanges.examsChanged.collect { load() }
        }
    }

    /**
     * Super admins are scoped to the active campus, and everyone else passes null.
     */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId()
        else null

    override fun onIntent(intent: ExamsHubIntent) {
        when (intent) {
            ExamsHubIntent.Refresh -> load()
        }
    }

    /** Re-run the screen's data fetches. */
    fun reload() = load()

    private fun load() {
        // The loading flag is set only while no exams are held, so later reloads keep the current
        // list on screen during the fetch.
        setState { it.copy(loading = it.exams.isEmpty(), error = null, year = currentAcademicYear()) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val year = currentAcademicYear()
            // Fan out the exams + final-result + settings fetches in parallel. Final-result
            // and settings are no-ops (null) for non-managers, so we skip them in that case.
            val examsAsync    = async { exams.exams(campusId(), year) }
            // canManage is fixed when this view model is created, so a permission change is seen
            // only by a new instance.
            val finalAsync    = async { if (currentState.canManage) exams.finalResult(campusId(), year) else null }
            val settingsAsync = async { if (currentState.canManage) exams.examSettings(campusId()) else null }

            // A failed or skipped final-result fetch becomes null and clears any earlier final
            // value, while settings fall back to the last known ones.
            val setup = (finalAsync.await() as? AppResult.Success)?.data
            val settings = (settingsAsync.await() as? AppResult.Success)?.data

            when (val result = examsAsync.await()) {
                is AppResult.Success -> setState {
                    it.copy(
                        loading = false,
                        exams = result.data,
                        `final` = setup,
                        settings = settings ?: it.settings, // keep last-known settings when none were loaded
                    )
                }
                is AppResult.Failure -> setState {
                    // On failure the earlier exams, final and settings stay in state alongside the
                    // error message.
                    it.copy(loading = false, error = result.error.message)
                }
            }
        }
    }
}
