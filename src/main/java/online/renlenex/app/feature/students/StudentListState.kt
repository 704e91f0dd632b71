package online.renlenex.app.feature.students

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.CollectionSummary
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.domain.model.Receipt
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.feature.dashboard.AbsentStudentsSheet

/**
 * Screen state for the student list. hasMore compares students loaded so far against total, so
 * students accumulates appended pages. totalPages rounds up, e.g. total 51 with pageSize 25 gives
 * 3, and is 1 when total is 0. activeFilterCount counts a non-default sort but not search or
 * sortByDue. absentToday is 0 when today is null, and clamps to 0 if presentToday exceeds
 * markedToday (30 marked, 32 present).
 */
data class StudentListState(
    val isLoading: Boolean = true,
    /** "Load more" request is in flight (appending the next page). */
    val isAppending: Boolean = false,
    val students: List<StudentSummary> = emptyList(),
    val page: Int = 1,
    val pageSize: Int = 25,
    val total: Long = 0,
    val search: String = "",
    val classId: Long? = null,
    /** null = all. */
    val status: String? = null,
    /** null = all. */
    val admittedFrom: String? = null,
    /** Active ordering. */
    val sort: StudentSort = StudentSort.DEFAULT,
    val today: DashboardSummary? = null,
    /** Non-null while the absent students sheet is shown. */
    val absentStudents: AbsentStudentsSheet? = null,
    val showFilters: Boolean = false,
    val duplicateGuardianCount: Int? = null,
    /** Narrow to dues only. */
    val duesOnly: Boolean = false,
    /** Sort by outstanding desc. */
    val sortByDue: Boolean = false,
    val collectMode: Boolean = false,
    val summary: CollectionSummary? = null,
    val classes: List<SchoolClass> = emptyList(),
    val errorMessage: String? = null,
    // Sheet + receipt
    val collect: CollectSheet? = null,
    val chargeForm: CollectChargeForm? = null,
    val receipt: Receipt? = null,
    /** Sending the receipt SMS alert. */
    val isSendingReceiptSms: Boolean = false,
    val receiptSmsResult: String? = null,
    val receiptSmsFailed: Boolean = false,
    val receiptError: String? = null,
) : UiState {
    /** More pages exist beyond what's loaded. */
    val hasMore: Boolean get() = students.size.toLong() < total

    /** Total page count; 1 when there are no results. */
    val totalPages: Int get() = if (total == 0L) 1 else ((total + pageSize - 1) / pageSize).toInt()

    /** Non-default controls in effect (sort + filters). */
    val activeFilterCount: Int
        get() = listOf(
            classId != null, status != null, admittedFrom != null, duesOnly,
            sort != StudentSort.DEFAULT,
        ).count { it }

    /** Marked-minus-present, clamped at 0. 0 when unknown. */
    val absentToday: Long
        get() = today?.let { (it.markedToday - it.presentToday).coerceAtLeast(0L) } ?: 0L
}
