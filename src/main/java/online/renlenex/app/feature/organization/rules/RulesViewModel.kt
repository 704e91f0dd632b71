/*
 * Keeps an organization's student and employee rules text and formats in state, loading them from
 * the repository on creation and saving them on request. Edit intents replace one field and clear
 * any success message, while load and save run in viewModelScope and report through loading or
 * saving flags and error messages, with a Saved effect after a successful save.
 */
package online.renlenex.app.feature.organization.rules

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.OrganizationRepository

class RulesViewModel(
    private val organizationRepository: OrganizationRepository,
) : MviViewModel<RulesState, RulesIntent, RulesEffect>(RulesState()) {

    init {
        // Loading starts at construction, so no initial Load intent is needed.
        load()
    }

    override fun onIntent(intent: RulesIntent) {
        when (intent) {
            RulesIntent.Load -> load()
            is RulesIntent.StudentRulesChanged -> setState {
                copy(studentRules = intent.value, successMessage = null)
            }
            is RulesIntent.StudentRulesFormatChanged -> setState {
                copy(studentRulesFormat = intent.value, successMessage = null)
            }
            is RulesIntent.EmployeeRulesChanged -> setState {
                copy(employeeRules = intent.value, successMessage = null)
            }
            is RulesIntent.EmployeeRulesFormatChanged -> setState {
                copy(employeeRulesFormat = intent.value, successMessage = null)
            }
            RulesIntent.Save -> save()
        }
    }

    private fun load() {
        // Clearing loadError first keeps a retry from showing the previous failure while the new
        // request runs.
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            when (val result = organizationRepository.get()) {
                is AppResult.Success -> setState {
                    copy(
                        isLoading = false,
                        studentRules = result.data.studentRules.orEmpty(),
                        studentRulesFormat = result.data.studentRulesFormat,
                        employeeRules = result.data.employeeRules.orEmpty(),
                        employeeRulesFormat = result.data.employeeRulesFormat,
                    )
                }
                is AppResult.Failure -> setState {
                    copy(isLoading = false, loadError = result.error.message)
                }
            }
        }
    }

    private fun save() {
        // This snapshot is what gets saved, so edits made while the request runs are not included.
        val current = currentState
        // Repeated Save intents are ignored while one request is pending.
        if (current.isSaving) return
        setState { copy(isSaving = true, saveError = null, successMessage = null) }
        viewModelScope.launch {
            when (val result = organizationRepository.saveRules(
                studentRules = current.studentRules.trim(),
                studentRulesFormat = current.studentRulesFormat,
                employeeRules = current.employeeRules.trim(),
                employeeRulesFormat = current.employeeRulesFormat,
            )) {
                is AppResult.Success -> {
                    setState { copy(isSaving = false, successMessage = "Rules saved") }
                    sendEffect(RulesEffect.Saved)
                }
                is AppResult.Failure -> setState {
                    copy(isSaving = false, saveError = result.error.message)
                }
            }
        }
    }
}
