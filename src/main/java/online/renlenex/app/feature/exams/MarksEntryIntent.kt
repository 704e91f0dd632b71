package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

/**
 * The teacher's intents on the marks-entry grid.
 */
sealed interface MarksEntryIntent : UiIntent {

    /** First load. */
    data object Load : MarksEntryIntent

    /** Teacher picked a paper. */
    data class PaperSelected(val paperId: Long) : MarksEntryIntent

    /** Teacher picked a component. */
    data class ComponentSelected(val componentId: Long) : MarksEntryIntent

    /** A raw marks-box edit. [componentId] null = whole-paper. */
    data class MarksChanged(
        val studentId: Long,
        val paperId: Long,
        val value: String,
        val componentId: Long? = null,
    ) : MarksEntryIntent

    /** A letter-grade edit. */
    data class GradeChanged(
        val studentId: Long,
        val paperId: Long,
        val grade: String,
    ) : MarksEntryIntent

    /** Change a cell's state. [componentId] null = whole-paper. */
    data class StateChanged(
        val studentId: Long,
        val paperId: Long,
        val componentId: Long? = null,
        val state: String,
    ) : MarksEntryIntent

    /** Open the grace-mark modal for [cell] (null = no cell selected). */
    data class GraceRequested(val cell: MarkCell?) : MarksEntryIntent

    /** Edit the grace-mark modal's draft; a null [marks] / [reason] leaves that half untouched. */
    data class GraceDraftChanged(val marks: String? = null, val reason: String? = null) : MarksEntryIntent

    /** Grant the grace mark. */
    data object GraceConfirmed : MarksEntryIntent

    /** Toggle the absent flag on a cell. [componentId] null = whole-paper. */
    data class AbsentToggled(
        val studentId: Long,
        val paperId: Long,
        val componentId: Long? = null,
    ) : MarksEntryIntent

    /** Fill the blank absent-ticks; [allPapers] false = this paper only. */
    data class FillBlanksAbsent(val allPapers: Boolean) : MarksEntryIntent

    /** Save the local mark-sheet. */
    data object Save : MarksEntryIntent

    /** Ask for the submit reason. */
    data object SubmitRequested : MarksEntryIntent
    /**
     * The submit-reason text changed to [value]. It belongs to the prompt opened by
     * SubmitRequested and is held apart from the send-back note.
     */
    data class ReasonChanged(val value: String) : MarksEntryIntent
    /** Confirm the submit. */
    data object ReasonConfirmed : MarksEntryIntent
    /**
     * Close the submit-reason prompt without submitting; ReasonConfirmed is the only intent here
     * that confirms the submit.
     */
    data object ReasonDismissed : MarksEntryIntent

    /** Ask for the send-back reason. */
    data object SendBackRequested : MarksEntryIntent
    /**
     * The send-back note changed to [value]. It belongs to the prompt opened by SendBackRequested
     * and is held apart from the submit reason.
     */
    data class SendBackNoteChanged(val value: String) : MarksEntryIntent
    /** Confirm send-back. */
    data object SendBackConfirmed : MarksEntryIntent
    /**
     * Close the send-back prompt without sending back; SendBackConfirmed is the only intent here
     * that confirms it.
     */
    data object SendBackDismissed : MarksEntryIntent

    /** Dismiss a result notice. */
    data object DismissNotice : MarksEntryIntent

    /** Ask to discard the exam draft. */
    data object DiscardRequested : MarksEntryIntent

    /** Close the discard modal. */
    data object DiscardDismissed : MarksEntryIntent

    /** Retry the load. */
    data object Retry : MarksEntryIntent

    /** Dismiss the error. */
    data object DismissError : MarksEntryIntent
}
