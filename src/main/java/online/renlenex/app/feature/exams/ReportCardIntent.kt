package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

/** User actions on the report-card screen. */
sealed interface ReportCardIntent : UiIntent {
    data object Load : ReportCardIntent

    // Remark editing.
    data object EditRemark : ReportCardIntent
    data object CancelRemark : ReportCardIntent
    /**
     * Only the field's text; its length is checked against MAX_REMARK in the state, not here.
     */
    data class RemarkChanged(val value: String) : ReportCardIntent
    data object SaveRemark : ReportCardIntent

    /** Open the printable report card. */
    data object OpenPrintable : ReportCardIntent
    data object DismissError : ReportCardIntent
}
