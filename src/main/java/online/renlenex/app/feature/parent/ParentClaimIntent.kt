/*
 * Lists the actions the parent claim screen can send: four field edits carrying raw text, a
 * fallback toggle and a submit.
 */
package online.renlenex.app.feature.parent

import online.renlenex.app.core.mvi.UiIntent

/** Intents the parent claim screen can dispatch. */
sealed interface ParentClaimIntent : UiIntent {
    data class CodeChanged(val value: String) : ParentClaimIntent
    data class AdmissionNoChanged(val value: String) : ParentClaimIntent
    /**
     * The date of birth travels as an unparsed String, so this type applies no format checks.
     */
    data class DateOfBirthChanged(val value: String) : ParentClaimIntent
    data class PhoneChanged(val value: String) : ParentClaimIntent
    data object ToggleFallback : ParentClaimIntent
    data object Submit : ParentClaimIntent
}
