/*
 * Defines the closed set of actions for the organization rules screen: a load request, edits to
 * the student and employee rules text and their formats, and a save request.
 */
package online.renlenex.app.feature.organization.rules

import androidx.compose.runtime.internal.StabilityInferred
import online.renlenex.app.core.mvi.UiIntent

sealed interface RulesIntent : UiIntent {
    @StabilityInferred(parameters = 1)
    data object Load : RulesIntent

    @StabilityInferred(parameters = 1)
    data class StudentRulesChanged(val value: String) : RulesIntent

    /**
     * Formats are carried as plain strings, so no value is checked or limited here.
     */
    @StabilityInferred(parameters = 1)
    data class StudentRulesFormatChanged(val value: String) : RulesIntent

    @StabilityInferred(parameters = 1)
    data class EmployeeRulesChanged(val value: String) : RulesIntent

    @StabilityInferred(parameters = 1)
    data class EmployeeRulesFormatChanged(val value: String) : RulesIntent

    @StabilityInferred(parameters = 1)
    data object Save : RulesIntent
}
