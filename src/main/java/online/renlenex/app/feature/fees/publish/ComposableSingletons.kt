/*
 * Holds six parameterless composable lambdas, and each one builds a fixed PublishInvoicesState and
 * renders it through PublishInvoicesContent. Every lambda sets isLoading to false, uses
 * samplePlan() and the academic year "2026-27". They differ only in which of availableYears,
 * result, preview, billing frequency and period label they fill in. The lambdas share no state and
 * need no call order, because each one builds its state afresh whenever it runs. Both onIntent and
 * onPublish are empty lambdas, so any interaction inside the rendered content triggers nothing.
 */
package online.renlenex.app.feature.fees.publish

import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.WithdrawnRun
import online.renlenex.app.feature.fees.plan.samplePlan

/**
 * Each value is created once, on the object's first access, but its body builds a new state every
 * time it is invoked. To add a case, copy one lambda and change only the fields that differ,
 * because any field left unset falls back to the PublishInvoicesState default.
 */
internal object ComposableSingletonsPublishInvoicesScreenKt {
    /**
     * Only this value and secondYearChoicesPreview pass a list of years; the others keep the state's default.
     */
    internal val yearChoicesPreview: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            isLoading = false,
            plan = samplePlan(),
            availableYears = listOf("2026-27", "2025-26"),
            academicYear = sampleSession,
            billingFrequency = BillingFrequency.MONTHLY,
            periodLabel = "Jul 2026",
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    /**
     * Builds the same state as secondPublishedPreview: a sampleResult(true) result for Jul 2026.
     */
    internal val publishedPreview: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            isLoading = false,
            plan = samplePlan(),
            academicYear = sampleSession,
            billingFrequency = BillingFrequency.MONTHLY,
            periodLabel = "Jul 2026",
            result = sampleResult(true),
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    /**
     * Built separately from publishedPreview rather than reusing it, so editing the fields of one
     * leaves the other as it was.
     */
    internal val secondPublishedPreview: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            isLoading = false,
            plan = samplePlan(),
            academicYear = sampleSession,
            billingFrequency = BillingFrequency.MONTHLY,
            periodLabel = "Jul 2026",
            result = sampleResult(true),
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    /**
     * Sets academicYear to "2026-27", which is the first entry of availableYears, so the chosen
     * year is one of the offered choices. Its fields match yearChoicesPreview one for one.
     */
    internal val secondYearChoicesPreview: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            isLoading = false,
            plan = samplePlan(),
            availableYears = listOf("2026-27", "2025-26"),
            academicYear = sampleSession,
            billingFrequency = BillingFrequency.MONTHLY,
            periodLabel = "Jul 2026",
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    /**
     * Leaves the frequency and period label at their defaults and sets only the preview, from
     * sampleResult(false), with no result.
     */
    internal val previewedRunPreview: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            isLoading = false,
            plan = samplePlan(),
            academicYear = sampleSession,
            preview = sampleResult(false),
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    /**
     * The state and the copied result share one period label, and the result also
     * carries a WithdrawnRun of 33 invoices.
     */
    internal val withdrawnRunPreview: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            isLoading = false,
            plan = samplePlan(),
            academicYear = sampleSession,
            billingFrequency = BillingFrequency.MONTHLY,
            periodLabel = "sept 2026",
            result = sampleResult(true).copy(
                periodLabel = "sept 2026",
                withdrawn = WithdrawnRun(bills = 33, on = "2026-08-30"),
            ),
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }
}
