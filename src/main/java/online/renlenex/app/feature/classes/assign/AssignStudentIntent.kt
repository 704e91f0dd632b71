package online.renlenex.app.feature.classes.assign

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.StudentSummary

/** User actions and data outcomes for the Assign Student screen. */
sealed interface AssignStudentIntent : UiIntent {
    /** Student search box changed. */
    data class SearchChanged(val value: String) : AssignStudentIntent

    /** A student row was tapped — toggles them in/out of the selection. */
    data class Toggled(val student: StudentSummary) : AssignStudentIntent

    /** Assign/move all selected students into this class. */
    data object AssignSelected : AssignStudentIntent

    /** Retry the initial load after a failure. */
    data object Retry : AssignStudentIntent
}
