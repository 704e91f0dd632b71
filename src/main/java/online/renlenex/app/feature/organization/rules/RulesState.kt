/*
 * Holds the rules screen's display state, which starts out loading with empty texts and both
 * formats set to PLAIN; the load, save and success outcomes each have their own nullable message.
 */
package online.renlenex.app.feature.organization.rules

import androidx.compose.runtime.internal.StabilityInferred
import online.renlenex.app.core.mvi.UiState

@StabilityInferred(parameters = 1)
data class RulesState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val studentRules: String = "",
    val studentRulesFormat: String = "PLAIN",
    val employeeRules: String = "",
    val employeeRulesFormat: String = "PLAIN",
    val isSaving: Boolean = false,
    val saveError: String? = null,
    val successMessage: String? = null,
) : UiState
