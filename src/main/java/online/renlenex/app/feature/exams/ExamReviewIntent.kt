/*
 * Sealed set of user actions for the exam-review screen, grouped into Requested, Confirmed and
 * Dismissed objects that share a dialog-style flow, plus Edit values carrying raw form input.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.ReviewClass

/** Exam-review intents. */
sealed interface ExamReviewIntent : UiIntent {
    data object Refresh : ExamReviewIntent

    data class Filter(val filter: ReviewFilter) : ExamReviewIntent

    data class Publish(val classId: Long) : ExamReviewIntent
    data object PublishReadyRequested : ExamReviewIntent
    data object PublishReadyConfirmed : ExamReviewIntent
    data object PublishReadyDismissed : ExamReviewIntent

    /**
     * Carries the whole ReviewClass rather than only an id as Publish does.
     */
    data class UnpublishRequested(val klass: ReviewClass) : ExamReviewIntent
    data object UnpublishConfirmed : ExamReviewIntent
    data object UnpublishDismissed : ExamReviewIntent

    data object EditRequested : ExamReviewIntent
    data object EditDismissed : ExamReviewIntent
    data class EditName(val value: String) : ExamReviewIntent
    /**
     * The weight comes in as a String, so parsing it into a number is left to whoever handles this
     * intent.
     */
    data class EditWeight(val value: String) : ExamReviewIntent
    data class EditFormat(val value: String) : ExamReviewIntent
    /**
     * The id is nullable, so null is a valid selection distinct from every scale id.
     */
    data class EditScale(val id: Long?) : ExamReviewIntent
    data object EditSaved : ExamReviewIntent

    data object DeleteRequested : ExamReviewIntent
    data object DeleteDismissed : ExamReviewIntent
    data object DeleteConfirmed : ExamReviewIntent

    data object DismissNotice : ExamReviewIntent
}
