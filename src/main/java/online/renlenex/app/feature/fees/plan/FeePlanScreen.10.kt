package online.renlenex.app.feature.fees.plan

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType

/** Forwards a new column as a [FeePlanIntent.ColumnAdded]. */
private fun columnAddedIntent(
    onIntent: (FeePlanIntent) -> Unit,
    name: String,
    frequency: BillingFrequency,
    rule: BillingRule,
    prefill: String?,
) {
    // A null prefill is passed on as null.
    onIntent(FeePlanIntent.ColumnAdded(name, frequency, rule, prefill))
}

/** Banner for a failed save; an absent error shows an empty banner. */
@Composable
private fun AnimatedVisibilityScope.SaveErrorSection(state: FeePlanState) {
    Column {
        // A null saveError becomes an empty string, so the error banner is still laid out with no
        // message.
        AppBanner(state.saveError.orEmpty(), AppBannerType.Error)
        Spacer(Modifier.height(16.dp))
    }
}

/** Banner summarising the last save; missing counts show as 0. */
@Composable
private fun AnimatedVisibilityScope.SaveSuccessSection(state: FeePlanState) {
    // When lastSave is null, each count falls back to 0 on its own, so the banner still shows "0
    // added, 0 re-priced, 0 removed".
    val s = state.lastSave
    Column {
        AppBanner(
            "Saved — ${s?.created ?: 0} added, ${s?.updated ?: 0} re-priced, " +
                "${s?.removed ?: 0} removed. Changes apply to future invoices only.",
            AppBannerType.Success,
        )
        Spacer(Modifier.height(16.dp))
    }
}
