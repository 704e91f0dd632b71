/*
 * Sealed set of pass rule intents, three carrying an edited value and Save carrying none.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface PassRuleIntent : UiIntent {
    data class Rule(val value: String) : PassRuleIntent

    data class Percent(val value: String) : PassRuleIntent

    /**
     * Unlike Rule and Percent, this carries an Int rather than raw text.
     */
    data class Compartment(val value: Int) : PassRuleIntent

    data object Save : PassRuleIntent
}
