/*
 * Drives the exams screen: intents either edit ExamsState directly or start repository calls whose
 * results are folded back into the state through setState. load runs on construction and again
 * each time examsChanged emits. It fetches the exam list first, then the subject count, settings
 * and grade scales one after another, and these later steps fail quietly. Weight edits are held as
 * per-exam text drafts and saved only on commit. The show-rank toggle is changed at once and
 * restored if the save fails.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.ExamSettingsPatch

class ExamsViewModel(
    private val examRepository: ExamRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    dataChanges: DataChanges,
) : MviViewModel<ExamsState, ExamsIntent, ExamsEffect>(ExamsState()) {

    /**
     * Holds the most recent load coroutine so that a new load can cancel one still in flight.
     */
    private var loadJob: Job? = null

    init {
        // This call gives the first fetch; the collector below only adds reloads after later
        // changes.
        load()
        // Reload whenever exam data changes elsewhere.
        viewModelScope.launch { dataChanges.examsChanged.collect { load() } }
    }

    /**
     * Selection, query, filter and segment changes touch state only. Weight, rank and load intents
     * also reach the repository.
     */
    override fun onIntent(intent: ExamsIntent) = when (intent) {
        ExamsIntent.Load -> load()
        is ExamsIntent.SegmentSelected -> setState { copy(segment = intent.segment) }
        is ExamsIntent.QueryChanged -> setState { copy(query = intent.value) }
        is ExamsIntent.FilterChanged -> setState { copy(filter = intent.filter) }
        is ExamsIntent.ExamSelected -> setState { copy(selectedExamId = intent.examId) }
        is ExamsIntent.WeightChanged -> setState {
            // Only digits and the decimal point are kept, so "40%" is stored as the draft "40".
            copy(weightDrafts = weightDrafts + (intent.examId to intent.value.filter { it.isDigit() || it == '.' }))
        }
        is ExamsIntent.WeightCommitted -> commitWeight(intent.examId)
        is ExamsIntent.ShowRankChanged -> setShowRank(intent.show)
        ExamsIntent.DismissError -> setState { copy(errorMessage = null) }
    }

    /**
     * Saves a draft only when it differs from the stored weight as displayed. For example, a
     * stored "40.0" becomes 40.0, then 40, then "40", so a draft of "40" saves nothing while
     * "40.5" is sent.
     */
    private fun commitWeight(examId: Long) {
        // No draft means the field was never edited.
        val draft = currentState.weightDrafts[examId] ?: return
        val exam = currentState.exams.firstOrNull { it.id == examId } ?: return
        // A null weight becomes "", so a blank draft against an unset weight also returns early.
        val original = exam.weightPercent
            ?.toDoubleOrNull()?.toInt()?.toString().orEmpty()
        if (draft == original) return // unchanged — nothing to save
        viewModelScope.launch {
            // A blank draft is sent as null. On success the reload replaces the exams and clears
            // every draft; on failure the draft stays in place.
            when (val r = examRepository.setExamWeight(examId, draft.takeIf { it.isNotBlank() })) {
                is AppResult.Success -> load()
                is AppResult.Failure -> setState { copy(errorMessage = r.error.message) }
            }
        }
    }

    private fun setShowRank(show: Boolean) {
        // Captured before the optimistic flip so that a failure can restore the toggle's
        // earlier value.
        val previous = currentState.settings
        // Optimistic: flip the toggle immediately, roll back on failure.
        setState { copy(settings = settings.copy(showRank = show)) }
        viewModelScope.launch {
            val r = examRepository.saveExamSettings(
                campusId = campusId(),
                settings = ExamSettingsPatch(showRank = show),
            )
            // Only undoes the flip if the toggle still shows this request's value, so a newer
            // toggle made while this save was pending is not overwritten.
            if (r is AppResult.Failure) {
                setState {
                    copy(
                        settings = if (settings.showRank == show) settings.copy(showRank = previous.showRank) else settings,
                        errorMessage = "Couldn't save that setting",
                    )
                }
            }
        }
    }

    /** The active campus, only when the operator is a super-admin. */
    private fun campusId(): Long? {
        // Yields null for any user who is not a super-admin, and also when there is no current
        // user.
        return if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    private fun load() {
        // Clears any earlier error so that only this load's failure is shown.
        setState { copy(isLoading = true, errorMessage = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val academicYear = currentAcademicYear()
            // Permission is read again on every load, so canManage follows the current user.
            val canManage = authRepository.currentUser()?.can("MANAGE_EXAMS") == true
            val campusId = campusId()

            when (val r = examRepository.exams(campusId, academicYear)) {
                is AppResult.Success -> setState {
                    // Resetting weightDrafts drops unsaved edits, which commitWeight relies on
                    // after a successful save.
                    copy(isLoading = false, exams = r.data, canManage = canManage,
                        academicYear = academicYear, weightDrafts = emptyMap())
                }
                is AppResult.Failure -> setState {
                    // The previous exams list is kept on failure; only the flags and the error
                    // message change.
                    copy(isLoading = false, canManage = canManage, academicYear = academicYear, errorMessage = r.error.message)
                }
            }

            // Secondary counts — a failure here just leaves the count at 0.
            (examRepository.subjects(campusId) as? AppResult.Success)
                ?.let { s -> setState { copy(subjectCount = s.data.count { it.active }) } }

            // Settings — non-fatal if it fails.
            (examRepository.examSettings(campusId) as? AppResult.Success)
                ?.let { s -> setState { copy(settings = s.data) } }

            // Pick the default scholastic and co-scholastic scales (or the first of each).
            // A failure just leaves them unset.
            (examRepository.gradeScales(campusId) as? AppResult.Success)?.let { result ->
                val scholastic = result.data.filter { it.usage == "SCHOLASTIC" }
                // The secondary requests still run after the exam list fails, each one in turn.
                val coScholastic = result.data.filter { it.usage == "CO_SCHOLASTIC" }
                // If no scale of a usage is marked default, the first one listed is used. If there
                // is none, the name stays null and the band count is 0.
                val scholasticScale = scholastic.firstOrNull { it.isDefault } ?: scholastic.firstOrNull()
                val coScholasticScale = coScholastic.firstOrNull { it.isDefault } ?: coScholastic.firstOrNull()
                setState {
                    copy(
                        gradeScaleName = scholasticScale?.name,
                        gradeBandCount = scholasticScale?.bands?.size ?: 0,
                        coScholasticScaleName = coScholasticScale?.name,
                    )
                }
            }
        }
    }
}
