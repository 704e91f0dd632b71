/*
 * Drives the final-result setup screen: it loads the year's setup, grade scales and pass rule,
 * lets the user edit per-exam weights, result format and grade scale, and saves them. Both load
 * and save rebuild state through from, so server values replace local edits. Edits mark the state
 * unsaved, and every examsChanged emission triggers a reload.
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
import online.renlenex.app.domain.model.FinalResultSetup
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ExamRepository

class FinalResultViewModel(
    private val exams: ExamRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<FinalResultState, FinalResultIntent, FinalResultEffect>(FinalResultState()) {

    private var loadJob: Job? = null

    /**
     * Null unless the current user is a super admin, in which case requests are scoped to the
     * active campus.
     */
    private val campusId get() = authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }

    init {
        load()
        // A pass rule changed from this page's "Change" shows here on return.
        viewModelScope.launch { dataChanges.examsChanged.collect { load() } }
    }

    fun reload() = load()

    override fun onIntent(intent: FinalResultIntent) {
        when (intent) {
            FinalResultIntent.Load -> load()
            is FinalResultIntent.Weight -> setState {
                // Keeps only digits and dots, capped at six characters, so "12a.5%" is stored as
                // "12.5".
                copy(weights = weights + (intent.examId to intent.value.filter { it.isDigit() || it == '.' }.take(6)),
                    error = null, saved = false)
            }
            is FinalResultIntent.Format -> setState { copy(format = intent.value, saved = false) }
            is FinalResultIntent.Scale -> setState { copy(scaleId = intent.id, saved = false) }
            FinalResultIntent.Save -> save()
        }
    }

    private fun load() {
        // The spinner shows only on the first load; later reloads keep the existing setup on
        // screen.
        setState { copy(loading = setup == null, error = null) }
        // Cancelling the previous load stops an older response from overwriting a newer one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Setup, grade scales and pass rule are fetched in parallel.
            val setupD = async { exams.finalResult(campusId, currentAcademicYear()) }
            val scalesD = async { exams.gradeScales(campusId, "SCHOLASTIC") }
            val ruleD = async { exams.examSettings(campusId) }
            // A failed scales fetch yields an empty list rather than an error.
            val scales = scalesD.await().let { if (it is AppResult.Success) it.data else null }.orEmpty()
            val rule = ruleD.await().let { if (it is AppResult.Success) it.data else null }
            when (val result = setupD.await()) {
                is AppResult.Success -> setState {
                    // A failed rule fetch keeps the pass rule already in state.
                    from(result.data).copy(scales = scales, passRule = rule ?: passRule)
                }
                is AppResult.Failure -> setState { copy(loading = false, error = result.error.message) }
            }
        }
    }

    private fun FinalResultState.from(s: FinalResultSetup) = copy(
        loading = false,
        setup = s,
        weights = s.exams.associate { it.examId to (it.weightPercent?.asShare() ?: "0") },
        format = s.resultFormat,
        scaleId = s.gradeScaleId,
    )

    private fun save() {
        val s = currentState
        // The state is read once here, so edits made while the request runs are not sent.
        if (!s.canSave) return
        setState { copy(saving = true, error = null) }
        viewModelScope.launch {
            // Blank weights are sent as "0", and a missing scale id is passed as its own flag.
            when (val done = exams.saveFinalResult(
                campusId,
                s.setup?.academicYear,
                s.format, s.scaleId, s.scaleId == null,
                s.weights.mapValues { (_, v) -> v.ifBlank { "0" } },
            )) {
                is AppResult.Success -> { setState { from(done.data).copy(saving = false, saved = true) }
                    dataChanges.notifyExamsChanged() }
                is AppResult.Failure -> setState { copy(saving = false, error = done.error.message) }
            }
        }
    }
}
