package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.ExamReview
import online.renlenex.app.domain.model.GradeScale
import online.renlenex.app.domain.model.ReviewClass

/**
 * State of the exam review screen: the exam, its per-class review with filtering and
 * publishing confirmations, and the in-place edit form for the exam.
 */
data class ExamReviewState(
    val loading: Boolean = true,
    val exam: Exam? = null,
    val review: ExamReview? = null,
    val filter: ReviewFilter = ReviewFilter.All,
    val busyClassId: Long? = null,          // a per-class action is in flight
    val error: String? = null,
    val notice: String? = null,
    val confirmUnpublish: ReviewClass? = null,
    val confirmPublishAll: Boolean = false,
    val confirmDelete: Boolean = false,
    // ── the editable fields of this exam ──────────
    val editing: Boolean = false,
    val editName: String = "",
    val editWeight: String = "",
    val editFormat: String = "",
    val editScaleId: Long? = null,
    val editError: String? = null,
    val savingEdit: Boolean = false,
    val scales: List<GradeScale> = emptyList(),
    val canManage: Boolean = false,
    val notInExam: Int? = null,             // classrooms not yet added to this exam
) : UiState {
    /** A managing caller may add classes unless none are known to be left outside the exam. */
    val canAddClasses: Boolean get() = canManage && notInExam != 0

    /**
     * Classes visible under the current filter. With no review loaded this is empty whatever the
     * filter, so the list never has to handle a null review.
     */
    val shown: List<ReviewClass>
        get() {
            val all = review?.classes ?: emptyList()
            return all.filter {
                when (filter) {
                    ReviewFilter.All -> true
                    // Ready and Marking match the exact status string, while Published goes by
                    // isPublished, not by status.
                    ReviewFilter.Ready -> it.status == "READY"
                    ReviewFilter.Marking -> it.status == "MARKING"
                    ReviewFilter.Published -> it.isPublished
                }
            }
        }

    /**
     * Taken from the review as it is, ignoring the filter; empty until a review has loaded.
     */
    val ready: List<ReviewClass> get() = review?.ready ?: emptyList()
}
