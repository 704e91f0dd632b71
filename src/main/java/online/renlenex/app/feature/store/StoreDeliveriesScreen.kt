/*
 * Lists stock deliveries and lets users allowed to see costs enter a cost per unit for each
 * delivered line. The outer composable owns the snackbar and a local flag for the receive-stock
 * sheet. Messages from view-model effects and from the receive sheet both end up in that snackbar.
 * The stateless content sends intents: tapping a row sends OpenCosts, the cost sheet appears
 * whenever state.costing is set, and its fields send Cost, SaveCosts and CloseCosts. Costing state
 * lives in the view model, while the receive sheet's visibility is local UI state.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppFormSheet
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.SectionBody
import org.koin.compose.viewmodel.koinViewModel

/** Stock that came in, newest first; costs can be entered afterwards by those who may see them. */
@Composable
fun StoreDeliveriesScreen(onBack: () -> Unit, viewModel: StoreDeliveriesViewModel = koinViewModel()) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below started and
    // resumes afterwards.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbar = remember { SnackbarHostState() }
    // A composition-bound scope for the snackbar launched from the receive sheet's callback,
    // because showing a snackbar suspends.
    val scope = rememberCoroutineScope()
    // Whether the receive sheet is open is kept here, not in the view model. Both dismiss and done
    // set it back to false.
    var receiving by remember { mutableStateOf(false) }
    // Keyed on Unit, so effects are collected once for the life of this composable, and
    // recomposition does not restart the collection.
    LaunchedEffect(Unit) { viewModel.effects.collect(StoreDeliveriesEffectCollector(snackbar)) }
    Box(Modifier.fillMaxSize()) {
        // The trailing lambda is onReceive, which only opens the local sheet.
        StoreDeliveriesContent(state, viewModel::onIntent, onBack) { receiving = true }
        // Drawn after the content inside the Box, so it overlays the list at the bottom.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
    // Reading this state inside composition makes the sheet appear and disappear as the flag
    // changes.
    if (receiving) {
        // Opens with no preselected variant. On done, the sheet closes first and the returned
        // message is then shown in the snackbar.
        StoreReceiveSheet(
            seedVariantId = null,
            onDismiss = { receiving = false },
            onDone = { message -> receiving = false; scope.launch { showStoreDeliveriesSnackbar(snackbar, message) } },
        )
    }
}

/**
 * Takes state, an intent sink and two plain callbacks, and holds no state itself.
 */
@Composable
fun StoreDeliveriesContent(
    state: StoreDeliveriesState,
    onIntent: (StoreDeliveriesIntent) -> Unit,
    onBack: () -> Unit,
    onReceive: () -> Unit,
) {
    // The top bar stays fixed while only the section body scrolls.
    Column(Modifier.fillMaxSize()) {
        // The top bar's trailing slot holds a compact Receive stock button that calls onReceive.
        AppPageTopBar(title = "Deliveries", onBack = onBack, backLabel = "Store") {
            AppButton("Receive stock", onReceive, iconVector = Icons.Outlined.LocalShipping, dense = true, fullWidth = false)
        }
        // The bottom padding keeps the last row clear of the snackbar area.
        SectionBody(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
            when {
                // Loading wins over everything else. An error replaces the list only when there is
                // nothing to list, so with purchases present the error is not shown here.
                state.loading -> AppRowsShimmer(4, false)
                state.error != null && state.purchases.isEmpty() -> AppBanner(message = state.error, type = AppBannerType.Error)
                state.purchases.isEmpty() -> Text("Nothing received yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> Column {
                    // The index and total size let each grouped row draw its position in the
                    // group.
                    state.purchases.forEachIndexed { i, p ->
                        val open = if (state.canCost) ({ onIntent(StoreDeliveriesIntent.OpenCosts(p.id)) }) else null
                        AppGroupedRow(i, state.purchases.size, onClick = open) {
                            Column(Modifier.weight(1f)) {
                                // For example, an OPENING entry with no supplier reads "Opening
                                // stock", and a delivery with a supplier reads "Delivery ·
                                // <supplier>".
                                Text(
                                    listOfNotNull(if (p.kind == "OPENING") "Opening stock" else "Delivery", p.supplier).joinToString(" · "),
                                    fontWeight = FontWeight.ExtraBold,
                                )
                                // A count of 1 reads "piece" and anything else reads "pieces". The
                                // item names are joined with joinToString's default ", ".
                                Text(
                                    "${shortDay(p.receivedOn)} · ${p.pieces} ${if (p.pieces == 1) "piece" else "pieces"} · " +
                                        p.lines.joinToString { variantName(it.itemName, it.sizeLabel) },
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // The cost column appears only for canCost. A missing cost shows the
                            // amber tag instead of a total, and a null total with no missing cost
                            // shows nothing.
                            if (state.canCost) {
                                val amber = MaterialTheme.extendedColors.tints.amber
                                if (p.costMissing) AppTag("Cost missing", amber.colorContainer, amber.onColorContainer)
                                else p.total?.let { Text(formatInrFull(it), fontWeight = FontWeight.Bold) }
                            }
                        }
                    }
                }
            }
        }
    }
    // The sheet shows whenever costing is non-null. Closing goes through CloseCosts so the view
    // model clears it.
    state.costing?.let { p ->
        AppFormSheet(
            title = "Costs",
            subtitle = listOfNotNull(p.supplier, shortDay(p.receivedOn)).joinToString(" · "),
            saving = state.saving,
            error = state.costError,
            onDismiss = { onIntent(StoreDeliveriesIntent.CloseCosts) },
        ) {
            // There is one field per delivered line, keyed by line id. A line with no entry in
            // costs shows an empty field, and each keystroke sends Cost with the raw text.
            p.lines.forEach { line ->
                AppTextField(
                    value = state.costs[line.id].orEmpty(),
                    onValueChange = { onIntent(StoreDeliveriesIntent.Cost(line.id, it)) },
                    label = "${variantName(line.itemName, line.sizeLabel)} × ${line.quantity}: cost each",
                    keyboardType = KeyboardType.Decimal,
                )
            }
            // The button shows its loading state while saving is true.
            AppButton("Save costs", { onIntent(StoreDeliveriesIntent.SaveCosts) }, loading = state.saving)
        }
    }
}
