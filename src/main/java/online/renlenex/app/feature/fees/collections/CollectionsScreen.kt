/*
 * Shows fee collections over a date range. A total card breaks the sum down by mode and by
 * collector, then one expandable card per day lists that day's receipts and offers its day book.
 * CollectionsScreen connects a view model's state and effect stream to the stateless
 * CollectionsContent, which renders only from CollectionsState and reports each action as a
 * CollectionsIntent. Expanding a day depends on the state fields expandedDay, loadingDay and
 * dayReceipts, so a day's receipts appear once they are in that map. Typed date text is parsed
 * here and dropped if it is not a valid date.
 */
package online.renlenex.app.feature.fees.collections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.CollectionDay
import online.renlenex.app.domain.model.CollectionReport
import online.renlenex.app.domain.model.ModeTotal
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppDateField
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppPageTopBar
import org.koin.compose.viewmodel.koinViewModel

/** Collections: what came in over a range, day by day, with each day's receipts and its day book. */
@Composable
fun CollectionsScreen(
    onBack: () -> Unit,
    onStudentClick: (Long) -> Unit = {},
    viewModel: CollectionsViewModel = koinViewModel(),
) {
    // collectAsState keeps collecting whatever the lifecycle state, unlike the lifecycle-aware
    // collector.
    val state by viewModel.state.collectAsState()
    // Remembered so the same host survives recomposition and can keep showing a snackbar while
    // state changes.
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the view model, so effects are collected once per instance; the collector restarts
    // only if a different view model arrives.
    LaunchedEffect(viewModel) { viewModel.effects.collect(EffectCollector(snackbar)) }
    // Keeping the content stateless lets previews pass sampleCollectionsState in directly.
    CollectionsContent(state, viewModel::onIntent, onBack, onStudentClick, snackbar)
}

@Composable
fun CollectionsContent(
    state: CollectionsState,
    onIntent: (CollectionsIntent) -> Unit,
    onBack: () -> Unit,
    onStudentClick: (Long) -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    val scheme = MaterialTheme.colorScheme
    Scaffold(
        containerColor = scheme.background,
        topBar = { AppPageTopBar(title = "Collections", onBack = onBack, subtitle = state.rangeLabel) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                // The pills list every CollectionRange by its label. Picking CUSTOM sends nothing,
                // because a custom range comes only from the date fields, and a null selection is
                // ignored.
                AppChoicePills(
                    options = CollectionRange.entries.map { it.label to it },
                    selected = state.range,
                    onSelected = { it?.let { r -> if (r != CollectionRange.CUSTOM) onIntent(CollectionsIntent.SelectRange(r)) } },
                    nullable = false,
                )
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each field sends its new date with the other end unchanged. Text that fails
                    // to parse is dropped, so a half-typed date leaves the range as it was.
                    AppDateField(state.from.toString(), { d -> parse(d)?.let { onIntent(CollectionsIntent.SetCustomRange(it, state.to)) } },
                        label = "From", modifier = Modifier.weight(1f))
                    AppDateField(state.to.toString(), { d -> parse(d)?.let { onIntent(CollectionsIntent.SetCustomRange(state.from, it)) } },
                        label = "To", modifier = Modifier.weight(1f))
                }
            }
            // The error banner sits above the results and is cleared through DismissError.
            state.errorMessage?.let { item { AppBanner(it, AppBannerType.Error, onDismiss = { onIntent(CollectionsIntent.DismissError) }) } }
            val report = state.report
            // Order matters here. A running load wins over the empty check, and the report shows
            // only when neither applies. With no report and no load running, nothing appears below
            // the filters.
            when {
                state.loading -> item { AppLoadingBlock("Adding up the receipts…") }
                state.isEmpty() -> item { AppNoticePanel("Nothing collected", "No receipt was issued in ${state.rangeLabel.lowercase()}.") }
                report != null -> {
                    item {
                        AppFlatCard(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(formatInrFull(report.totalCollected), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                                Text("${report.receipts} receipts", style = MaterialTheme.typography.bodyMedium)
                                // Each mode shows its name and formatted total; in the sample,
                                // "CASH" is followed by the formatted 8300.00.
                                Text(report.byMode.joinToString(" · ") { "${it.mode} ${formatInrFull(it.total)}" }, style = MaterialTheme.typography.bodySmall)
                                Text(report.byCollector.joinToString(" · ") { "${it.name} ${formatInrFull(it.total)}" }, style = MaterialTheme.typography.bodySmall)
                                // Export and the day book are both disabled while busy, so neither
                                // can be started again until the current job ends.
                                AppButton("Export CSV", { onIntent(CollectionsIntent.ExportCsv) }, variant = AppButtonVariant.Secondary,
                                    enabled = !state.busy, fullWidth = false)
                            }
                        }
                    }
                    // Rows are keyed by date text, so each day must appear only once in rows;
                    // expansion follows the date, not the position.
                    items(state.rows, key = { it.date.toString() }) { day ->
                        AppFlatCard(Modifier.fillMaxWidth(), onClick = { onIntent(CollectionsIntent.ToggleDay(day.date)) }) {
                            Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // Weekend dates are drawn in the muted colour, and other days
                                    // in the normal text colour.
                                    Text(day.date.dayLabel(), fontWeight = FontWeight.SemiBold,
                                        color = if (day.date.isWeekend()) scheme.onSurfaceVariant else scheme.onSurface)
                                    Text("${day.receipts} receipts", style = MaterialTheme.typography.bodySmall)
                                }
                                Text(formatInrFull(day.total), fontWeight = FontWeight.Bold)
                            }
                            // Only the one expandedDay opens. A spinner shows while loadingDay
                            // matches that day, and any receipts already in dayReceipts render
                            // below it; a date missing from the map shows none.
                            if (state.expandedDay == day.date) {
                                Column(Modifier.padding(start = 14.dp, end = 14.dp, bottom = 10.dp)) {
                                    if (state.loadingDay == day.date) AppLoadingBlock()
                                    state.dayReceipts[day.date].orEmpty().forEach { r ->
                                        Text(
                                            "${r.studentName} · ${r.receiptNo} · ${r.mode} · ${formatInrFull(r.amount)}",
                                            Modifier.clickable { onStudentClick(r.studentId) }.padding(vertical = 4.dp),
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    }
                                    AppButton("Day book", { onIntent(CollectionsIntent.PrintDay(day.date)) }, variant = AppButtonVariant.Text,
                                        enabled = !state.busy, fullWidth = false)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Trims the text and parses it as an ISO year-month-day date; any exception becomes null.
 */
private fun parse(text: String): LocalDate? = runCatching { LocalDate.parse(text.trim()) }.getOrNull()

/** A sample week of collections for the previews. */
internal fun sampleCollectionsState() = CollectionsState(
    loading = false, range = CollectionRange.THIS_WEEK, from = LocalDate(2026, 7, 1), to = LocalDate(2026, 7, 3),
    report = CollectionReport(
        "12300.00", 3,
        days = listOf(CollectionDay(LocalDate(2026, 7, 2), "8300.00", 2), CollectionDay(LocalDate(2026, 7, 1), "4000.00", 1)),
        byMode = listOf(ModeTotal("CASH", "8300.00", 2), ModeTotal("UPI", "4000.00", 1)),
    ),
)
