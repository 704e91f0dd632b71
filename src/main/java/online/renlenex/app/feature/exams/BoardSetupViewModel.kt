/*
 * Drives an exam board-setup screen: picking a board preset, editing a board label, and editing
 * the mark, pass and print rules held in BoardSetupState.settings. Intents arrive through
 * onIntent, where field edits only rewrite state, while ApplyPreset, SaveRules and Load launch
 * coroutines in viewModelScope that call ExamRepository and write results back with setState.
 * Every repository call is scoped by campusId(). A successful preset apply or rule save calls
 * DataChanges.notifyExamsChanged, and errors land in errorMessage until DismissError clears it.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ExamSettings
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.ExamSettingsPatch

class BoardSetupViewModel(
    private val examRepository: ExamRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<BoardSetupState, BoardSetupIntent, BoardSetupEffect>(BoardSetupState()) {

    init {
        // Loading at construction fills the screen without waiting for a Load intent.
        load()
    }

    /** Super-admin → the active campus; anyone else → null. */
    private fun campusId(): Long? {
        val user = authRepository.currentUser()
        // A missing user and a user who is not super-admin both give null, so the repositories get
        // no campus for them.
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    override fun onIntent(intent: BoardSetupIntent) {
        when (intent) {
            BoardSetupIntent.Load -> load()

            is BoardSetupIntent.BoardPicked -> setState {
                // A newly picked board drops the created/skipped report left by an earlier preset
                // apply.
                it.copy(picked = intent.code, created = emptyList(), skipped = emptyList())
            }
            is BoardSetupIntent.LabelChanged ->
                setState { it.copy(labelDraft = intent.value) }

            BoardSetupIntent.ApplyPreset -> applyPreset()

            // ── Mark & pass rules / print options ──────────────────────────
            is BoardSetupIntent.AggregateRuleChanged -> setState {
                it.copy(settings = it.settings.copy(aggregateRule = intent.rule))
            }
            is BoardSetupIntent.AggregateCountChanged -> setState {
                // Non-digits are stripped, so "1a2" becomes 12. Empty input, or digits too long
                // for an Int, give null.
                it.copy(
                    settings = it.settings.copy(
                        aggregateN = intent.value.filter(Char::isDigit).toIntOrNull(),
                    ),
                )
            }
            is BoardSetupIntent.AnchorChanged -> setState {
                it.copy(settings = it.settings.copy(anchorSubjectId = intent.subjectId))
            }
            is BoardSetupIntent.ResultRuleChanged -> setState {
                it.copy(settings = it.settings.copy(resultRule = intent.rule))
            }
            is BoardSetupIntent.CompartmentMaxChanged -> setState {
                it.copy(
                    settings = it.settings.copy(
                        compartmentMax = intent.value.filter(Char::isDigit).toIntOrNull() ?: 0,
                    ),
                )
            }
            is BoardSetupIntent.CardTemplateChanged -> setState {
                it.copy(settings = it.settings.copy(cardTemplate = intent.template))
            }
            is BoardSetupIntent.PrintPercentageChanged -> setState {
                it.copy(settings = it.settings.copy(printPercentage = intent.on))
            }
            is BoardSetupIntent.PrintCgpaChanged -> setState {
                it.copy(settings = it.settings.copy(printCgpa = intent.on))
            }
            BoardSetupIntent.SaveRules -> saveRules()
            BoardSetupIntent.DismissError -> setState { it.copy(errorMessage = null) }
        }
    }

    /** Applies the preset for [BoardSetupState.picked], then saves any typed label. */
    private fun applyPreset() {
        // Without a picked board, the intent does nothing.
        val board = currentState.picked ?: return
        setState { it.copy(applying = true, errorMessage = null) }
        viewModelScope.launch {
            // campusId() is read again at each repository call rather than once per operation.
            when (val r = examRepository.applyBoardPreset(board, campusId())) {
                is AppResult.Failure -> setState { it.copy(applying = false, errorMessage = r.error.message) }
                is AppResult.Success -> {
                    // Save the typed label, if any, right after the preset.
                    val label = currentState.labelDraft.trim().ifBlank { null }
                    val saved = if (label != null) {
                        // The label goes out as its own patch carrying only boardLabel, after the
                        // preset has already succeeded.
                        examRepository.saveExamSettings(campusId(), ExamSettingsPatch(boardLabel = label))
                    } else {
                        null
                    }
                    // The typed label wins over the preset's own label in state, but only once it
                    // has been saved.
                    setState {
                        it.copy(
                            applying = false,
                            settings = r.data.settings.copy(
                                boardLabel = if (saved is AppResult.Success) label else r.data.settings.boardLabel,
                            ),
                            created = r.data.created,
                            skipped = r.data.skipped,
                        )
                    }
                    // Listeners are told even when the label save failed, because the preset
                    // itself was applied.
                    dataChanges.notifyExamsChanged()
                    // Reload, keeping the created/skipped report.
                    load(keepReport = true)
                    if (saved is AppResult.Failure) {
                        setState { it.copy(errorMessage = saved.error.message) }
                        return@launch
                    }
                    // Only created items are counted: 3 created and 2 skipped shows "3 things set
                    // up".
                    sendEffect(BoardSetupEffect.Saved("${r.data.created.size} things set up"))
                }
            }
        }
    }

    /** Persist the mark & pass rules + print options on [BoardSetupState.settings]. */
    private fun saveRules() {
        // Nothing is saved while currentState.problem is non-null.
        if (currentState.problem != null) return
        // The settings snapshot is taken before the coroutine starts, while picked and labelDraft
        // are read inside it.
        val s = currentState.settings
        setState { it.copy(saving = true, errorMessage = null) }
        viewModelScope.launch {
            // A freshly picked board takes precedence over the board already stored in settings.
            val board = currentState.picked ?: s.board
            // A blank or whitespace-only label is sent as null.
            val label = currentState.labelDraft.trim().ifBlank { null }
            val r = examRepository.saveExamSettings(
                campusId = campusId(),
                settings = ExamSettingsPatch(
                    board = board,
                    boardLabel = label,
                    aggregateRule = s.aggregateRule,
                    aggregateN = s.aggregateN,
                    anchorSubjectId = s.anchorSubjectId,
                    resultRule = s.resultRule,
                    compartmentMax = s.compartmentMax,
                    cardTemplate = s.cardTemplate,
                    printPercentage = s.printPercentage,
                    printCgpa = s.printCgpa,
                ),
            )
            when (r) {
                is AppResult.Success -> {
                    // The settings returned by the repository replace the locally edited copy.
                    setState { it.copy(saving = false, settings = r.data) }
                    dataChanges.notifyExamsChanged()
                    sendEffect(BoardSetupEffect.Saved("Rules saved"))
                }
                is AppResult.Failure -> setState { it.copy(saving = false, errorMessage = r.error.message) }
            }
        }
    }

    /**
     * keepReport = true keeps the created/skipped lists from a preset apply. Otherwise they are
     * cleared.
     */
    private fun load(keepReport: Boolean = false) {
        setState { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val cid = campusId()
            val presets =
                (examRepository.boardPresets() as? AppResult.Success)?.data.orEmpty()
            val settings = (examRepository.examSettings(cid) as? AppResult.Success)?.data
            val subjects = (examRepository.subjects(cid) as? AppResult.Success)?.data.orEmpty()
            // Has any band been given a grade-point? No scale or no bands counts as yes.
            val scales =
                (examRepository.gradeScales(cid, "SCHOLASTIC") as? AppResult.Success)?.data
                    .orEmpty()
            // The default scale is used, or else the first one returned.
            val scale = scales.firstOrNull { it.isDefault } ?: scales.firstOrNull()
            // For bands with grade points "4" and "", any() is true. For all-blank or all-null
            // points it is false.
            val hasPoints = if (scale != null && scale.bands.isNotEmpty()) {
                scale.bands.any { !it.gradePoint.isNullOrBlank() }
            } else {
                true
            }
            setState {
                it.copy(
                    isLoading = false,
                    presets = presets,
                    settings = settings ?: it.settings,
                    subjects = subjects,
                    scaleHasGradePoints = hasPoints,
                    // Seed the pick + label from the saved board when unset.
                    picked = it.picked ?: settings?.board,
                    labelDraft = if (it.labelDraft.isBlank()) settings?.boardLabel.orEmpty() else it.labelDraft,
                    created = if (keepReport) it.created else emptyList(),
                    skipped = if (keepReport) it.skipped else emptyList(),
                )
            }
        }
    }
}
