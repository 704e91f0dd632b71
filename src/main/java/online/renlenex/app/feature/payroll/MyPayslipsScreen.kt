/*
 * Shows a staff member their own payslips as a Compose screen backed by MyPayslipsViewModel.
 * MyPayslipsScreen collects the view model's state, sends its one-off effects to a snackbar, hooks
 * reload into RefreshOnRequest, and passes everything to the stateless MyPayslipsContent. The
 * content picks a shimmer, an error with retry, or the list, based on loading, errorMessage and
 * whether any payslips are held. Row taps go back as Open intents, and the view model's opening id
 * turns that row's trailing side into a spinner. Sample data drives two previews of the populated
 * and empty states.
 */
package online.renlenex.app.feature.payroll

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.MyPayslip
import online.renlenex.app.domain.model.SalaryPayment
import online.renlenex.app.domain.model.SalaryPaymentMode
import online.renlenex.app.domain.model.daysLabel
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AuthBadge

// The staff-facing self-serve payslip list. Each row reports the month, net pay, unpaid days and
// the payment of the finalized month. Previews frame the populated + empty states on a compact
// phone width.

@Composable
fun MyPayslipsScreen(
    onBack: () -> Unit,
    viewModel: MyPayslipsViewModel = koinViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so a backgrounded screen does not
    // keep consuming state updates.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, this effect starts once when the screen enters composition and is not
    // restarted on recomposition, so effects are collected by a single collector bound to the same
    // remembered snackbar state.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(PayslipEffectCollector(snackbar))
    }
    // viewModel.reload is handed to RefreshOnRequest as its callback, separate from the Refresh
    // intent that the Retry button sends.
    RefreshOnRequest { viewModel.reload() }
    MyPayslipsContent(state, onBack, snackbar, viewModel::onIntent)
}

/**
 * Takes state and callbacks instead of the view model, so the previews can render it from fixed
 * MyPayslipsState values.
 */
@Composable
fun MyPayslipsContent(
    state: MyPayslipsState,
    onBack: () -> Unit,
    snackbar: SnackbarHostState,
    onIntent: (MyPayslipsIntent) -> Unit,
) {
    Scaffold(
        topBar = {
            AppPageTopBar(
                title = "Payslips",
                onBack = onBack,
                subtitle = "Each month once the office finalizes it",
                backLabel = "Profile",
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Branch order matters: both the shimmer and the error view need an empty list. With
            // loading true and three cached payslips, the list is shown. With an errorMessage and
            // rows already loaded, the list is also shown and this code displays no error.
            when {
                state.loading && state.payslips.isEmpty() -> Box(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp),
                    contentAlignment = Alignment.TopStart,
                ) { AppRowsShimmer(rows = 5) }
                // Reached only when not loading-with-empty-list, so an error on first load
                // replaces the shimmer with the banner and retry.
                state.errorMessage != null && state.payslips.isEmpty() -> Column(
                    Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    AppBanner(state.errorMessage, AppBannerType.Error)
                    Spacer(Modifier.height(16.dp))
                    // Retry goes through onIntent with Refresh rather than calling the view model
                    // directly, keeping this composable free of view model references.
                    AppButton(
                        "Retry",
                        { onIntent(MyPayslipsIntent.Refresh) },
                        variant = AppButtonVariant.Secondary,
                    )
                }
                else -> LazyColumn(
                    Modifier
                        .widthIn(max = 640.dp)
                        .fillMaxWidth()
                        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
                ) {
                    // All rows sit inside one lazy item and one Column, so they are composed
                    // together. Each AppGroupedSlice gets its index and the total count.
                    if (state.payslips.isNotEmpty()) {
                        item {
                            Column(
                                Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                state.payslips.forEachIndexed { i, p ->
                                    AppGroupedSlice(i, state.payslips.size, onClick = null) {
                                        // opening is true only for rows whose lineId equals
                                        // state.opening. That drives both the disabled click and
                                        // the spinner in PayslipRow.
                                        PayslipRow(
                                            payslip = p,
                                            opening = state.opening == p.lineId,
                                            onClick = { onIntent(MyPayslipsIntent.Open(p)) },
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // The footer is always shown. When the list is empty it is the only content,
                    // with 24dp vertical padding. Under rows it shortens to a hint with 4dp
                    // padding.
                    item {
                        Text(
                            text = if (state.payslips.isEmpty()) {
                                "No payslips yet. A month appears here once the office finalizes it."
                            } else {
                                "A new month appears here once the office finalizes it."
                            },
                            modifier = Modifier.padding(
                                horizontal = 20.dp,
                                vertical = if (state.payslips.isEmpty()) 24.dp else 4.dp,
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PayslipRow(
    payslip: MyPayslip,
    opening: Boolean,
    onClick: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // When the chips don't fit beside the text, amount and tag move under the subtitle.
    val wide = rowChipFitsInline()
    // A row counts as paid whenever a payment record exists, giving a teal Paid tag. A null
    // payment gives an amber Not paid tag.
    val paid = payslip.payment != null
    // tag and amount are held as composable lambdas so the same content can be placed either under
    // the subtitle or in the trailing column, depending on wide.
    val tag: @Composable () -> Unit = {
        if (paid) {
            AppTag("Paid", tints.teal.colorContainer, tints.teal.onColorContainer)
        } else {
            AppTag("Not paid", tints.amber.colorContainer, tints.amber.onColorContainer)
        }
    }
    val amount: @Composable () -> Unit = {
        Text(
            text = formatInrFull(payslip.net),
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
    // Clicks are disabled while this row is opening, so repeated taps do not send further Open
    // intents for it until opening changes.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = !opening, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AuthBadge(Icons.Outlined.Payments, tints.teal, size = 36.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = payslip.label,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = payslip.subtitle(),
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // On narrow layouts the amount and tag stay under the subtitle even while opening,
            // because this check ignores opening.
            if (!wide) {
                amount()
                tag()
            }
        }
        // On wide layouts the spinner replaces the trailing amount and tag, so both are hidden
        // until opening clears.
        if (opening) {
            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        } else if (wide) {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                amount()
                tag()
            }
        }
    }
}

/** "Bank transfer on <date> · 1 day unpaid" / "Finalized, not paid yet". */
private fun MyPayslip.subtitle(): String {
    val paymentPart = payment?.let { p ->
        val day = isoToDisplayDate(p.paidOn)?.substringBeforeLast(' ').orEmpty()
        // The when is an exhaustive expression over SalaryPaymentMode, so adding a mode fails to
        // compile until a label is added here.
        when (p.mode) {
            SalaryPaymentMode.BANK -> "Bank transfer on $day"
            SalaryPaymentMode.CASH -> "Cash on $day"
            SalaryPaymentMode.UPI -> "UPI on $day"
            SalaryPaymentMode.CHEQUE -> "Cheque on $day"
        }
    } ?: "Finalized, not paid yet"
    // Copied into a local val so the nullable property can be smart-cast for the comparisons
    // below.
    val unpaid = unpaidDays
    // Zero, negative or null unpaid days add nothing. Exactly 1.0 uses "day" and other positive
    // values use "days". For example, 2.5 gives daysLabel("2.5") followed by "days unpaid".
    val unpaidPart = if (unpaid != null && unpaid > 0) {
        "${daysLabel(unpaid.toString())} ${if (unpaid == 1.0) "day" else "days"} unpaid"
    } else null
    // paymentPart is never null, so the result is never empty. The unpaid part is appended after a
    // middle dot only when present.
    return listOfNotNull(paymentPart, unpaidPart).joinToString(" · ")
}

/**
 * The first sample has a null payment and renders as Not paid. The other two carry bank and cash
 * payments, so the preview shows both tags and two payment wordings.
 */
val samplePayslips: List<MyPayslip> = listOf(
    MyPayslip(3L, "2026-09", "32000.00", "1800.00", "30200.00", "30.0", 30, null),
    MyPayslip(
        2L, "2026-08", "32000.00", "1800.00", "30200.00", "31.0", 31,
        SalaryPayment("2026-09-03", SalaryPaymentMode.BANK, "UTR 4471", "2026-09-03T10:00:00Z"),
    ),
    MyPayslip(
        1L, "2026-07", "32000.00", "2867.00", "29133.00", "30.0", 31,
        SalaryPayment("2026-08-02", SalaryPaymentMode.CASH, null, "2026-08-02T10:00:00Z"),
    ),
)

/**
 * Populated state on a 390dp-wide phone frame, with loading false so the list branch is taken.
 */
@Preview(widthDp = 390, heightDp = 700)
@Composable
fun MyPayslipsPreview() {
    AppTheme(false) {
        MyPayslipsContent(
            state = MyPayslipsState(loading = false, payslips = samplePayslips),
            onBack = {},
            snackbar = remember { SnackbarHostState() },
            onIntent = {},
        )
    }
}

/**
 * Empty state: with no payslips and no error, the list branch shows only the longer footer
 * message.
 */
@Preview(widthDp = 390, heightDp = 500)
@Composable
fun MyPayslipsEmptyPreview() {
    AppTheme(true) {
        MyPayslipsContent(
            state = MyPayslipsState(loading = false, payslips = emptyList()),
            onBack = {},
            snackbar = remember { SnackbarHostState() },
            onIntent = {},
        )
    }
}
