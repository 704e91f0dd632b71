/*
 * Shows what the store sold in a chosen range, with cost and profit only for users allowed to see
 * them. StoreReportScreen collects the view model's state and passes it to the stateless
 * StoreReportContent, which sends range picks back as StoreReportIntent.Range. The body shows one
 * of three things: a shimmer while the first load runs, an error banner, or the loaded report as
 * summary tiles and one row per item. Cost and profit are hidden when state.canCost is false, even
 * if the report carries them.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.SectionBody
import org.koin.compose.viewmodel.koinViewModel

/** What the store sold in a period: takings per item and, for those who may see costs, profit. */
@Composable
fun StoreReportScreen(onBack: () -> Unit, viewModel: StoreReportViewModel = koinViewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen does not take updates while it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The content takes plain state and a callback, so it can be rendered with any
    // StoreReportState and needs no view model.
    StoreReportContent(state, viewModel::onIntent, onBack)
}

@Composable
fun StoreReportContent(state: StoreReportState, onIntent: (StoreReportIntent) -> Unit, onBack: () -> Unit) {
    val report = state.report
    Column(Modifier.fillMaxSize()) {
        // The title changes with canCost, so users without cost access never see the word
        // "profit".
        AppPageTopBar(title = if (state.canCost) "Sales & profit" else "Sales", onBack = onBack, backLabel = "Store")
        SectionBody(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
            // Each ReportRange entry becomes a segment labelled by its label, and the selected
            // segment is state.range.
            AppSegmentedControl(ReportRange.entries.map { it.label to it }, state.range, { onIntent(StoreReportIntent.Range(it)) })
            when {
                // The shimmer shows only while there is no report yet, so a reload with a report
                // already loaded keeps the old figures on screen.
                state.loading && report == null -> AppRowsShimmer(4, false)
                // The error branch comes before the report branch, so an error hides a report that
                // is already loaded.
                state.error != null -> AppBanner(message = state.error, type = AppBannerType.Error)
                report != null -> {
                    // listOfNotNull drops the Cost and Profit tiles when their value is null or
                    // canCost is false, so the row holds one to three tiles.
                    val tiles = listOfNotNull(
                        Tile("Takings", formatInrFull(report.takings), "${report.rows.sumOf { it.netQty }} pieces", null),
                        report.cost?.takeIf { state.canCost }?.let { Tile("Cost", formatInrFull(it), null, null) },
                        report.profit?.takeIf { state.canCost }?.let {
                            // The note appears when report.costMissing is set, because the profit
                            // then leaves out items with no recorded cost; the amber tint sets
                            // this tile apart from the other two.
                            Tile("Profit", formatInrFull(it), if (report.costMissing) "some costs missing" else null, MaterialTheme.extendedColors.tints.amber.onColorContainer)
                        },
                    )
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each tile gets weight 1f, so the tiles split the row evenly whether
                        // there are one, two or three.
                        tiles.forEach { StoreTile(it, Modifier.weight(1f)) }
                    }
                    // The empty-period note is shown above the row list, which then draws nothing.
                    if (report.rows.isEmpty()) {
                        Text("Nothing sold in this period.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Column {
                        report.rows.forEachIndexed { i, row ->
                            AppGroupedRow(i, report.rows.size) {
                                Column(Modifier.weight(1f)) {
                                    Text(row.itemName, fontWeight = FontWeight.ExtraBold)
                                    Text(
                                        listOfNotNull(row.category, "${row.netQty} sold").joinToString(" · "),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                                Column {
                                    Text(formatInrFull(row.takings), fontWeight = FontWeight.Bold)
                                    // Row profit needs both canCost and a non-null row.profit; if
                                    // either is missing, only the takings line shows.
                                    if (state.canCost) row.profit?.let {
                                        Text("${formatInrFull(it)} profit", style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
