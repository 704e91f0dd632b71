/*
 * Builds the store's home screen in Jetpack Compose. A stateful entry point collects the
 * ViewModel's state and owns the snackbar and the receive-stock sheet. A stateless body renders
 * that state and hands every click back through callbacks. The body first picks between a loading
 * shimmer, an error with a retry button, and the full page. The full page shows three figure
 * tiles, a "Needs stock" list and navigation links with summaries, laid out side by side or
 * stacked depending on the wide flag from SectionBody.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Checkroom
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StockStatus
import online.renlenex.app.domain.model.StoreSalesReport
import online.renlenex.app.domain.model.StoreStock
import online.renlenex.app.domain.model.StoreStockRow
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppNavItem
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.SectionBody
import online.renlenex.app.ui.component.SectionPageHeader
import online.renlenex.app.ui.component.AppNavGroup
import online.renlenex.app.ui.component.AuthBadge
import org.koin.compose.viewmodel.koinViewModel

/** The store home: today's tiles, what needs stock, and links to the rest of the store. */
@Composable
fun StoreHomeScreen(
    onOpenItems: () -> Unit,
    onOpenItem: (Long) -> Unit,
    onOpenKits: () -> Unit,
    onOpenDeliveries: () -> Unit,
    onOpenReport: () -> Unit,
    /** Opens the kit handout. */
    onIssueKit: () -> Unit,
    viewModel: StoreHomeViewModel = koinViewModel(),
) {
    // Every recomposition reads the latest state from here; both the body and the opening-stock
    // check further down derive from this one value.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The host state is remembered so it survives recomposition; it is shared by the SnackbarHost
    // below and the sheet's onDone callback.
    val snackbar = remember { SnackbarHostState() }
    // showSnackbar is a suspend function, so onDone needs this composition-bound scope to launch
    // it from a plain callback; the scope is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    /** Whether the receive-stock sheet is open. */
    var receiving by remember { mutableStateOf(false) }
    // Hands the ViewModel's reload function to RefreshOnRequest as a method reference; the retry
    // button goes through onIntent(Refresh) instead.
    RefreshOnRequest(viewModel::reload)

    // The Box lets the snackbar host overlay the scrolling content; being declared second, it
    // draws above it.
    Box(Modifier.fillMaxSize()) {
        StoreHomeContent(
            state = state,
            onRetry = { viewModel.onIntent(StoreHomeIntent.Refresh) },
            onReceive = { receiving = true },
            onOpenItems = onOpenItems,
            onOpenItem = onOpenItem,
            onOpenKits = onOpenKits,
            onOpenDeliveries = onOpenDeliveries,
            onOpenReport = onOpenReport,
            onIssueKit = onIssueKit,
        )
        // Aligned to the bottom and padded by the bottom safe-drawing inset so snackbars stay
        // clear of the system bar area.
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        )
    }

    // The sheet is composed only while receiving is true; both its dismiss and done callbacks
    // reset the flag, which removes it from composition.
    if (receiving) {
        /** A store that has never received anything and has nothing on any shelf opens
         * the sheet straight into opening stock. */
        val opening = state.lastDelivery == null && state.stock?.rows?.all { it.stockQty == 0 } == true
        // The opening flag above is false while stock is null, since the safe-call chain yields
        // null rather than true; an empty row list makes all() true, so a store with no rows and
        // no last delivery counts as opening. onDone closes the sheet before launching the
        // snackbar with the sheet's message.
        StoreReceiveSheet(
            null,
            onDismiss = { receiving = false },
            onDone = { message ->
                receiving = false
                scope.launch { snackbar.showSnackbar(message) }
            },
            opening = opening,
        )
    }
}

/** The screen body without the ViewModel. */
@Composable
fun StoreHomeContent(
    state: StoreHomeState,
    onRetry: () -> Unit,
    onReceive: () -> Unit,
    onOpenItems: () -> Unit,
    onOpenItem: (Long) -> Unit,
    onOpenKits: () -> Unit,
    onOpenDeliveries: () -> Unit,
    onOpenReport: () -> Unit,
    onIssueKit: () -> Unit,
) {
    val tints = MaterialTheme.extendedColors.tints
    // Two header actions, with Receive stock marked primary; on narrow layouts the kit handout is
    // reachable from both this header and the body button.
    val actions = listOf(
        AppPageAction(
            label = "Issue kit to class",
            icon = Icons.Outlined.Groups,
            onClick = onIssueKit,
        ),
        AppPageAction(
            label = "Receive stock",
            icon = Icons.Outlined.LocalShipping,
            onClick = onReceive,
            primary = true,
        ),
    )
    // The whole page scrolls as one column; the fixed 24dp bottom padding is applied before the
    // bottom inset padding, so both add space below the last element.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 24.dp)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
    ) {
        SectionPageHeader(title = "Store", actions = actions)
        SectionBody { wide ->
            when {
                // Loading is checked first, so while it is true the shimmer replaces the page even
                // if stock from an earlier load is present.
                state.loading -> AppRowsShimmer(4, true)
                // An error only replaces the page when no stock has loaded; with stock present the
                // error falls through to the else branch, which does not show it.
                state.error != null && state.stock == null -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    AppBanner(message = state.error, type = AppBannerType.Error)
                    AppButton(label = "Retry", onClick = onRetry, variant = AppButtonVariant.Secondary, fullWidth = false)
                }
                else -> {
                    // The tiles render even when today or stock is null; each missing figure shows
                    // a dash.
                    StoreTiles(state.today, state.stock, Modifier.fillMaxWidth())

                    // On narrow layouts the kit handout is also offered in the body.
                    if (!wide) {
                        AppButton(
                            label = "Issue kit to class",
                            onClick = onIssueKit,
                            variant = AppButtonVariant.Secondary,
                            icon = Icons.Outlined.Groups,
                        )
                    }

                    // itemCount may be null (StoreLinks treats it as optional); a null count is
                    // not equal to 0, so the needs-stock section is composed and the empty-store
                    // banner is not.
                    val items = state.itemCount
                    if (wide) {
                        // Two equal columns; IntrinsicSize.Max lets the shorter one stretch
                        // to the height of the taller.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .height(IntrinsicSize.Max),
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // fillMaxHeight inside a row sized to its tallest child stretches this
                            // column to match the links column.
                            Column(
                                Modifier
                                    .weight(1f)
                                    .fillMaxHeight(),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // NeedsStock returns early for an empty store, leaving this column
                                // with nothing in it while the links column keeps its half.
                                NeedsStock(state.stock, onOpenItem, onOpenItems, empty = items == 0)
                            }
                            // The links column takes its own height; the row's intrinsic height is
                            // the taller of the two columns.
                            Column(Modifier.weight(1f)) {
                                StoreLinks(state, onOpenItems, onOpenKits, onOpenDeliveries, onOpenReport)
                            }
                        }
                    } else {
                        // The narrow layout stacks the same two sections, list first, then links.
                        NeedsStock(state.stock, onOpenItem, onOpenItems, empty = items == 0)
                        StoreLinks(state, onOpenItems, onOpenKits, onOpenDeliveries, onOpenReport)
                    }

                    // An empty store gets a prompt to add items.
                    if (items == 0) {
                        // Appears as the last element of the page, below the links.
                        AppBanner(
                            message = "Nothing in the store yet. Add items — books, uniforms, stationery — then receive the stock you have.",
                            type = AppBannerType.Warning,
                        )
                    }
                }
            }
        }
    }
}

/** Sold today, low stock and count-again tiles. */
@Composable
private fun StoreTiles(today: StoreSalesReport?, stock: StoreStock?, modifier: Modifier) {
    val tints = MaterialTheme.extendedColors.tints
    // Pieces sum netQty across today's report rows, so any negative netQty lowers the total; with
    // no report the count is 0 and the note reads "0 pieces". Example: rows with netQty 3 and -1
    // give "2 pieces", and exactly 1 gives "1 piece".
    val pieces = today?.rows?.sumOf { it.netQty } ?: 0
    // Low stock example: lowCount 3 and outCount 2 give value "3" and note "2 out" in amber; both
    // 0 give "0" and note "sizes" with no colour. A null stock shows "—" on all three stock tiles
    // and leaves their notes uncoloured. The !! is reached only after outCount tested positive,
    // which needs a non-null stock.
    val tiles = listOf(
        Tile(
            label = "Sold today",
            value = today?.takings?.let(::formatInrFull) ?: "—",
            note = "$pieces ${if (pieces == 1) "piece" else "pieces"}",
            noteColor = tints.teal.onColorContainer,
        ),
        Tile(
            label = "Low stock",
            value = stock?.lowCount?.toString() ?: "—",
            note = if ((stock?.outCount ?: 0) > 0) "${stock!!.outCount} out" else "sizes",
            noteColor = if ((stock?.lowCount ?: 0) + (stock?.outCount ?: 0) > 0) tints.amber.onColorContainer else null,
        ),
        Tile(
            label = "Count again",
            value = stock?.negativeCount?.toString() ?: "—",
            note = "below zero",
            noteColor = if ((stock?.negativeCount ?: 0) > 0) tints.amber.onColorContainer else null,
        ),
    )
    // Tiles sit side by side when they fit, otherwise as grouped rows.
    if (rowChipFitsInline()) {
        // IntrinsicSize.Max plus fillMaxHeight on each weighted tile gives the three tiles equal
        // width and the height of the tallest one.
        Row(modifier.height(IntrinsicSize.Max), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            tiles.forEach { StoreTile(it, Modifier.weight(1f).fillMaxHeight()) }
        }
    } else {
        // The fallback rows show only label and value; each tile's note and its colour are not
        // rendered in this form.
        Column(modifier) {
            // index and count give AppGroupedRow each row's position in the group of three; no
            // click handler is passed.
            tiles.forEachIndexed { index, tile ->
                AppGroupedRow(index = index, count = tiles.size, onClick = null) {
                    Text(
                        tile.label,
                        Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Text(tile.value, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}

/** One figure tile: label, value and an optional note. */
@Composable
fun StoreTile(t: Tile, modifier: Modifier) {
    // The label may take two lines before ellipsis, while value and note are each limited to one
    // line.
    val c = MaterialTheme.colorScheme
    AppFlatCard(modifier = modifier) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                t.label,
                color = c.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(t.value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold, maxLines = 1)
            // A null note renders nothing; a note with no colour falls back to onSurfaceVariant,
            // which is how the uncoloured tile notes from StoreTiles appear.
            t.note?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelMedium,
                    color = t.noteColor ?: c.onSurfaceVariant,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                )
            }
        }
    }
}

/** Items that are low, out or below zero, showing up to five. */
@Composable
private fun NeedsStock(stock: StoreStock?, onOpenItem: (Long) -> Unit, onOpenItems: () -> Unit, empty: Boolean = false) {
    // An empty store shows its own banner instead.
    if (empty) return
    // Rows are taken from stock as given, with no filtering here; a null stock is treated as no
    // rows.
    val rows = stock?.rows.orEmpty()
    // Up to five rows are listed while the heading counts all of them. Example: eight rows give
    // "Needs stock · 8", five listed rows and a See all button that calls onOpenItems.
    val shown = rows.take(5)
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppCardHeading(
            text = if (rows.isEmpty()) "Stock is fine" else "Needs stock · ${rows.size}",
            modifier = Modifier.weight(1f).padding(start = 4.dp),
        )
        // See all appears only when rows were cut off, that is, when there are more than five.
        if (rows.size > shown.size) AppButton(label = "See all", onClick = onOpenItems, variant = AppButtonVariant.Text, fullWidth = false, compact = true)
    }
    // With no rows the heading reads "Stock is fine" and this line takes the list's place; the
    // return skips composing an empty column.
    if (shown.isEmpty()) {
        Text("Nothing low, out or below zero.", Modifier.padding(start = 4.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        return
    }
    Column {
        // Each row opens its own item by itemId through onOpenItem.
        shown.forEachIndexed { i, r ->
            AppGroupedRow(index = i, count = shown.size, onClick = { onOpenItem(r.itemId) }) { StockRowContent(r) }
        }
    }
}

/** One row in the needs-stock list: badge, name and category, and the stock tag. */
@Composable
private fun RowScope.StockRowContent(r: StoreStockRow) {
    val t = MaterialTheme.extendedColors.tints
    // Rows with a size label get the clothing icon, others the box icon.
    val icon = if (r.sizeLabel != null) Icons.Outlined.Checkroom else Icons.Outlined.Inventory2
    // Rows with status OUT get the navy badge; every other status gets amber.
    AuthBadge(icon, if (r.stockStatus == StockStatus.OUT) t.navy else t.amber, size = 36.dp)
    Column(Modifier.weight(1f)) {
        Text(variantName(r.itemName, r.sizeLabel), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
        r.category?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
    }
    StockTag(r.stockQty, r.stockStatus)
}

/** Links to the rest of the store, each with a short summary. */
@Composable
private fun StoreLinks(
    state: StoreHomeState,
    onOpenItems: () -> Unit,
    onOpenKits: () -> Unit,
    onOpenDeliveries: () -> Unit,
    onOpenReport: () -> Unit,
) {
    val t = MaterialTheme.extendedColors.tints
    // month may be null; the report link then has no subtitle.
    val month = state.month
    // Items: count 12 with 30 sizes reads "12 items · 30 sizes", 1 with unknown sizes reads "1
    // item", a null count gives no subtitle. Kits: none reads "Book sets and uniform kits", one "1
    // kit", three "3 kits". The deliveries badge needs both canCost and at least one delivery
    // missing a cost; canCost also switches the report title to "Sales & profit". The report
    // subtitle appends " · <amount> profit" only when profit is non-null.
    AppNavGroup(
        title = "The store",
        items = listOf(
            AppNavItem(
                Icons.Outlined.Inventory2, t.navy, "Items",
                // Item count, with the number of sizes when known.
                subtitle = state.itemCount?.let { n ->
                    val sizes = state.sizeCount?.let { " · $it sizes" }.orEmpty()
                    "$n ${if (n == 1) "item" else "items"}$sizes"
                },
                onClick = onOpenItems,
            ),
            AppNavItem(
                Icons.Outlined.WorkOutline, t.teal, "Kits",
                subtitle = state.kits.size.let { n -> if (n == 0) "Book sets and uniform kits" else "${if (n == 1) "1 kit" else "$n kits"}" },
                onClick = onOpenKits,
            ),
            AppNavItem(
                Icons.Outlined.LocalShipping, t.plum, "Deliveries",
                // The last delivery's supplier and day; the badge flags deliveries without a cost.
                subtitle = state.lastDelivery?.let {
                    // listOfNotNull drops any null part, so a delivery with no supplier and no day
                    // reads just "Last"; with both it reads "Last · supplier · day".
                    listOfNotNull("Last", it.supplier, shortDay(it.receivedOn)).joinToString(" · ")
                } ?: "Stock that came in",
                badge = if (state.canCost && state.deliveriesCostMissing > 0) {
                    { Text("Costs missing", style = MaterialTheme.typography.labelSmall) }
                } else null,
                onClick = onOpenDeliveries,
            ),
            AppNavItem(
                Icons.Outlined.BarChart, t.teal, if (state.canCost) "Sales & profit" else "Sales",
                // This month's takings, and the profit when it is known.
                subtitle = month?.let { "This month ${formatInrFull(it.takings)}${it.profit?.let { p -> " · ${formatInrFull(p)} profit" }.orEmpty()}" },
                onClick = onOpenReport,
            ),
        ),
    )
}

// ── Previews at phone and wide widths. ───────────────

@Preview(widthDp = 390, heightDp = 900) @Composable
fun StoreHomePreview() = AppTheme(false) { StoreHomeScreen({}, {}, {}, {}, {}, {}) }

/**
 * Both previews go through StoreHomeScreen, so the ViewModel comes from the default
 * koinViewModel() argument; at 1100dp wide this one shows the side-by-side layout.
 */
@Preview(widthDp = 1100, heightDp = 800) @Composable
fun StoreHomeWidePreview() = AppTheme(true) {
    StoreHomeScreen(
        onOpenItems = {}, onOpenItem = {}, onOpenKits = {}, onOpenDeliveries = {},
        onOpenReport = {}, onIssueKit = {},
    )
}
