package online.renlenex.app.feature.fees.publish

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.FeePlan
import online.renlenex.app.domain.model.PublishResult

/**
 * Single source of truth for the publish-invoices screen.
 */
data class PublishInvoicesState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    /** Per-class fee-head set; drives [availableFrequencies]. */
    val plan: FeePlan? = null,
    /** Academic years to choose from. */
    val availableYears: List<String> = emptyList(),
    /** Selected academic year. */
    val academicYear: String = "",
    /** Selected billing frequency. Null until picked. */
    val billingFrequency: BillingFrequency? = null,
    /** Operator-typeable period name (e.g. "May 2026"). */
    val periodLabel: String = "",
    /** Start date of the billing period. */
    val periodStart: String = "",
    /** Whether [periodStart] was derived from [periodLabel]. */
    val periodStartFromLabel: Boolean = false,
    /** Inline validation error keyed to the period-start field. */
    val periodStartError: String? = null,
    /** End date of the billing period. */
    val periodEnd: String = "",
    /** Inline validation error keyed to the period-label field. */
    val periodLabelError: String? = null,
    /** Inline validation error keyed to the frequency picker. */
    val frequencyError: String? = null,
    /** Form-level error message. */
    val formError: String? = null,
    val isPreviewing: Boolean = false,
    val preview: PublishResult? = null,
    val isPublishing: Boolean = false,
    val result: PublishResult? = null,
    /** True while the notify request is in flight. */
    val isNotifying: Boolean = false,
    /** Outcome message of the last notify. */
    val notifyResult: String? = null,
    /** Class whose bills are being printed, if any. */
    val printingClassId: Long? = null,
) : UiState {
    /** Distinct billing frequencies of the plan's fee heads. */
    val availableFrequencies: List<BillingFrequency>
        get() = plan?.classes
            ?.flatMap { it.heads }
            ?.map { it.billingFrequency }
            ?.distinct()
            ?: emptyList()

    /** True once the plan loaded and every class has zero fee heads. */
    val planIsEmpty: Boolean
        get() = plan != null && plan.classes.all { it.heads.isEmpty() }
}
