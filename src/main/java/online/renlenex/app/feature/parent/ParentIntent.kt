/*
 * Defines every user action the parent screen can raise as one closed set of UiIntent values.
 * Payload-free actions are data objects, and actions that need input are data classes that carry
 * ids, filters, text or whole model objects. Most features come as open and dismiss pairs.
 */
package online.renlenex.app.feature.parent

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.InboxMessage
import online.renlenex.app.domain.model.StatementEntry

/**
 * Because the interface is sealed, a `when` over ParentIntent can be exhaustive, so a new member
 * must be handled in every such `when`.
 */
sealed interface ParentIntent : UiIntent {
    data object Load : ParentIntent
    data object Refresh : ParentIntent
    data class TabSelected(val tab: ParentTab) : ParentIntent
    data class ChildSelected(val studentId: Long) : ParentIntent
    data object StatementRequested : ParentIntent
    data class MessageOpened(val messageId: Long) : ParentIntent
    data class InboxFilterChanged(val filter: InboxFilter) : ParentIntent
    /**
     * Unlike MessageOpened, which carries only an id, this carries the whole InboxMessage, so a
     * handler needs no lookup to show the sheet.
     */
    data class MessageSheetOpened(val message: InboxMessage) : ParentIntent
    data object MessageSheetDismissed : ParentIntent
    /** Open the thread for [studentId]. */
    data class ThreadOpened(val studentId: Long) : ParentIntent
    data object ThreadClosed : ParentIntent
    data class ReplyDraftChanged(val value: String) : ParentIntent
    data object ReplySent : ParentIntent
    /** Open the homework detail. */
    data object HomeworkOpened : ParentIntent
    data object HomeworkDismissed : ParentIntent
    /** View the homework's photos ([urls] starting at [index]). */
    data class HomeworkPhotosOpened(val urls: List<String>, val index: Int, val title: String) : ParentIntent
    data object HomeworkPhotosDismissed : ParentIntent
    /** Open the report card. */
    data object ReportCardOpened : ParentIntent
    data object ReportCardDismissed : ParentIntent
    /** Request the open report card's printable sheet. */
    data object ReportCardPrintableRequested : ParentIntent
    /** Open the result for [examId]. */
    data class ResultOpened(val examId: Long) : ParentIntent
    data object ResultDismissed : ParentIntent
    /** Request a printable result sheet. */
    data object PrintableSheetRequested : ParentIntent
    data class ChildRecordRequested(val studentId: Long) : ParentIntent
    data object ChildRecordDismissed : ParentIntent
    /**
     * Carries the full StatementEntry rather than an id, so its data-class equality compares the
     * entry's fields.
     */
    data class StatementRowOpened(val entry: StatementEntry) : ParentIntent
    data object StatementDetailDismissed : ParentIntent
    data object ErrorDismissed : ParentIntent
    /**
     * Sign-out is split into three intents, so requesting it and confirming it arrive as separate
     * events.
     */
    data object SignOutRequested : ParentIntent
    data object SignOutDismissed : ParentIntent
    data object SignOutConfirmed : ParentIntent
    data object DeleteAccountRequested : ParentIntent
    data object DeleteAccountClosed : ParentIntent
}
