package online.renlenex.app.feature.staff.profile

import online.renlenex.app.core.mvi.UiIntent

/**
 * UI intents for the staff profile screen:
 *  - [Load] loads the profile.
 *  - [PreviousMonth] / [NextMonth] step the in-view calendar month back / forward.
 */
sealed interface StaffProfileIntent : UiIntent {
    data object Load : StaffProfileIntent

    /**
     * Carries no target month; each step moves one month from the month currently in view.
     */
    data object PreviousMonth : StaffProfileIntent

    data object NextMonth : StaffProfileIntent
}
