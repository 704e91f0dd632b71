package online.renlenex.app.feature.fees.publish

import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.WithdrawnRun

/**
 * Each value renders PublishInvoicesContent from a fixed PublishInvoicesState with empty onIntent
 * and onPublish handlers, so taps change no state and publish nothing.
 */
internal object `ComposableSingletons$PublishInvoicesScreenKt` {
    /**
     * Only this value and the one at 48 pass a sessions list; the others keep the state's default.
     */
    internal val `lambda$-767090182`: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            loading = false,
            plan = samplePlan(),
            sessions = listOf("2026-27", "2025-26"),
            selectedSession = sampleSession,
            frequency = BillingFrequency.MONTHLY,
            billingMonth = "Jul 2026",
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    /**
     * Builds the same state as the value at 35: a sampleResult(true) lastResult for Jul 2026.
     */
    internal val `lambda$-1083344057`: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            loading = false,
            plan = samplePlan(),
            selectedSession = sampleSession,
            frequency = BillingFrequency.MONTHLY,
            billingMonth = "Jul 2026",
            lastResult = sampleResult(true),
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    internal val `lambda$1122172922`: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            loading = false,
            plan = samplePlan(),
            selectedSession = sampleSession,
            frequency = BillingFrequency.MONTHLY,
            billingMonth = "Jul 2026",
            lastResult = sampleResult(true),
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    internal val `lambda$1513266503`: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            loading = false,
            plan = samplePlan(),
            sessions = listOf("2026-27", "2025-26"),
            selectedSession = sampleSession,
            frequency = BillingFrequency.MONTHLY,
            billingMonth = "Jul 2026",
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    /**
     * Leaves frequency and billingMonth at their defaults and sets only baselineResult, from
     * sampleResult(false), with no lastResult.
     */
    internal val `lambda$1568168416`: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            loading = false,
            plan = samplePlan(),
            selectedSession = sampleSession,
            baselineResult = sampleResult(false),
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }

    /**
     * The state and the copied lastResult share one billingMonth string, and the result also
     * carries a WithdrawnRun of 33 invoices.
     */
    internal val `lambda$-29955117`: @Composable () -> Unit = {
        val sampleSession = "2026-27"
        val state = PublishInvoicesState(
            loading = false,
            plan = samplePlan(),
            selectedSession = sampleSession,
            frequency = BillingFrequency.MONTHLY,
            billingMonth = "sept 2026",
            lastResult = sampleResult(true).copy(
                billingMonth = "sept 2026",
                withdrawn = WithdrawnRun(invoices = 33, period = "2026-08-30"),
            ),
        )
        PublishInvoicesContent(state = state, onIntent = {}, onPublish = {})
    }
}
