/*
 * Holds the report-card screen's state as one immutable value and derives from the remark draft
 * whether it is over the length limit and whether it may be saved.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ReportCard

/** UI state of the report-card screen. */
data class ReportCardState(
    val isLoading: Boolean = true,
    val card: ReportCard? = null,
    val academicYear: String = "",
    val canEditRemark: Boolean = false,
    val editingRemark: Boolean = false,
    val remarkDraft: String = "",
    val savingRemark: Boolean = false,
    val opening: Boolean = false,
    val errorMessage: String? = null,
) : UiState {
    /**
     * Compares the string length, so a draft of 500 characters passes and one of 501 is too long.
     */
    val remarkTooLong: Boolean get() = remarkDraft.length > MAX_REMARK

    /**
     * Saving is refused for an empty or whitespace-only draft, for an over-limit draft, and while
     * a save is already in progress.
     */
    val canSaveRemark: Boolean get() = remarkDraft.isNotBlank() && !remarkTooLong && !savingRemark

    companion object {
        const val MAX_REMARK = 500
    }
}
