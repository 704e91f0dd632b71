package online.renlenex.app.feature.dashboard

import online.renlenex.app.domain.model.AbsentStudents

/**
 * "Today's absent students" bottom sheet.
 * [data] is the not-in-class list; [unmarkedClasses] is how many of today's class sections have
 * attendance not yet marked.
 */
data class AbsentStudentsSheet(
    val isLoading: Boolean = true,
    val data: AbsentStudents? = null,
    val unmarkedClasses: Long = 0,
    val errorMessage: String? = null,
)
