package online.renlenex.app.feature.onboarding

import online.renlenex.app.core.mvi.UiState

/** Immutable render state for the Welcome screen. */
data class WelcomeState(
    val schoolName: String = "",
    // Pre-filled; the user can rename or clear it.
    val campusName: String = DEFAULT_CAMPUS_NAME,
    val isSaving: Boolean = false,
    val nameError: String? = null,
    val errorMessage: String? = null,
) : UiState {
    /**
     * Save stays disabled during a save, blocking duplicate submissions; whitespace-only names
     * count as blank.
     */
    val canSave: Boolean get() = schoolName.isNotBlank() && !isSaving

    companion object {
        const val DEFAULT_CAMPUS_NAME = "Main Campus"
    }
}
