package online.renlenex.app.feature.dashboard

import online.renlenex.app.core.mvi.UiIntent

/**
 * Each details view has separate open and close intents rather than a single toggle.
 */
sealed interface DashboardIntent : UiIntent {
    data object Load : DashboardIntent

    /** Open / close the absent-staff details. */
    data object AbsentStaffRequested : DashboardIntent
    data object AbsentStaffDismissed : DashboardIntent

    /** Open / close the absent-students details. */
    data object AbsentStudentsRequested : DashboardIntent
    data object AbsentStudentsDismissed : DashboardIntent
}
