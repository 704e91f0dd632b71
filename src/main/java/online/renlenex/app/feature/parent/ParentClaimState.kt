/*
 * Snapshot of the claim form, where canSubmit checks either the code or the three fallback fields,
 * depending on useFallback.
 */
package online.renlenex.app.feature.parent

import online.renlenex.app.core.mvi.UiState

/** Value snapshot for the claim screen (presentation layer). */
data class ParentClaimState(
    val code: String = "",
    val admissionNo: String = "",
    val dateOfBirth: String = "",
    val phone: String = "",
    val useFallback: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: String? = null,
) : UiState {
    /**
     * Only the active mode's fields count, so a filled code does not help in fallback mode.
     */
    val canSubmit: Boolean
        get() = if (useFallback) {
            admissionNo.isNotBlank() && dateOfBirth.isNotBlank() && phone.isNotBlank()
        } else {
            code.isNotBlank()
        }
}
