/*
 * Drives the pass rule editor. On creation it loads the exam settings for the campus picked by
 * campusId(), and edit intents change the copy held in PassRuleState. Save sends a patch and then
 * rebuilds the state from the server's reply. Both requests run on viewModelScope and fold their
 * AppResult into state through setState. A successful save also calls notifyExamsChanged.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ExamSettings
import online.renlenex.app.domain.model.ResultRule
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.ExamSettingsPatch

/** Loads the exam pass rule settings, holds the edited values and saves them. */
class PassRuleViewModel(
    private val exams: ExamRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<PassRuleState, PassRuleIntent, PassRuleEffect>(PassRuleState()) {

    init {
        // Loading starts at creation, so the default loading = true stays on screen until the
        // first result arrives.
        load()
    }

    override fun onIntent(intent: PassRuleIntent) {
        when (intent) {
            is PassRuleIntent.Rule -> setState { copy(rule = intent.value, error = null, saved = false) }
            is PassRuleIntent.Percent -> setState {
                // Keep digits and dots only, at most six characters.
                val typed = intent.value.filter { it.isDigit() || it == '.' }.take(6)
                // Any edit clears saved and error, so the messages refer only to values that were
                // actually submitted. For example, "1..2" passes the filter but then fails
                // percentError.
                copy(passPercent = typed, error = null, saved = false)
            }
            is PassRuleIntent.Compartment -> setState { copy(compartmentMax = intent.value, error = null, saved = false) }
            PassRuleIntent.Save -> save()
        }
    }

    /** Re-fetches the settings. */
    fun reload() = load()

    // Super-admins act on the active campus; everyone else passes null.
    private fun campusId(): Long? = if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private fun load() {
        // Loading is shown only before any settings exist, so a reload keeps the current form
        // visible.
        setState { copy(loading = settings == null, error = null) }
        viewModelScope.launch {
            // campusId() is read when each request starts, so a super-admin gets whichever campus
            // is active at that moment.
            when (val result = exams.examSettings(campusId())) {
                is AppResult.Success -> setState { from(result.data) }
                is AppResult.Failure -> setState { copy(loading = false, error = result.error.message) }
            }
        }
    }

    /**
     * Replaces the edited fields with the fetched values; a stored compartmentMax of 0 shows as 1.
     */
    private fun PassRuleState.from(settings: ExamSettings): PassRuleState = copy(
        loading = false,
        settings = settings,
        rule = settings.resultRule,
        passPercent = settings.passPercent?.asShare().orEmpty(),
        compartmentMax = settings.compartmentMax.coerceAtLeast(1),
    )

    private fun save() {
        // This snapshot is what gets sent, even if the user edits while the request runs.
        val s = currentState
        // canSave is false while saving, so repeated Save intents send one request.
        if (!s.canSave) return
        setState { copy(saving = true, error = null) }
        viewModelScope.launch {
            // Rule-specific fields are sent only when the chosen rule uses them.
            val patch = ExamSettingsPatch(
                resultRule = s.rule,
                passPercent = s.passPercent.takeIf { ResultRule.usesOverall(s.rule) },
                compartmentMax = s.compartmentMax.takeIf { s.rule == "ALLOW_COMPARTMENT" },
            )
            when (val result = exams.saveExamSettings(campusId(), patch)) {
                is AppResult.Success -> {
                    // The server's reply, not the sent patch, becomes the new baseline and form
                    // contents.
                    setState { from(result.data).copy(saving = false, saved = true) }
                    dataChanges.notifyExamsChanged()
                }
                is AppResult.Failure -> setState { copy(saving = false, error = result.error.message) }
            }
        }
    }
}
