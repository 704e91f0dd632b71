package online.renlenex.app.feature.fees.publish

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.BillingFrequency

/** User actions on the generate-and-publish invoices flow. */
sealed interface PublishInvoicesIntent : UiIntent {
    /**
     * Form edits, each carrying the new value of one field; the year, period label and dates
     * arrive as plain strings.
     */
    data class AcademicYearChanged(val value: String) : PublishInvoicesIntent
    data class FrequencyChanged(val value: BillingFrequency) : PublishInvoicesIntent
    data class PeriodLabelChanged(val value: String) : PublishInvoicesIntent
    data class PeriodStartChanged(val value: String) : PublishInvoicesIntent
    data class PeriodEndChanged(val value: String) : PublishInvoicesIntent
    /**
     * Flow steps with no payload: open the preview, go back to the form, and confirm publishing.
     */
    data object PreviewClicked : PublishInvoicesIntent
    data object BackToForm : PublishInvoicesIntent
    data object PublishConfirmed : PublishInvoicesIntent
    /** Start another bill run. */
    data object RunAnother : PublishInvoicesIntent
    /** Notify the parents. */
    data object NotifyParents : PublishInvoicesIntent
    /** Print the bills for the class [classId]. */
    data class PrintClassBills(val classId: Long) : PublishInvoicesIntent
}
