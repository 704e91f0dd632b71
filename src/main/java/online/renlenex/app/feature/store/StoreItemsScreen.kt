/*
 * Shows a store's item list, with search, category chips and a way to add an item.
 * StoreItemsScreen collects the view model's state and hands it to the stateless
 * StoreItemsContent, which sends search and category changes back as intents. StoreItemsContent
 * shows exactly one of: a loading shimmer, an error banner, an empty message, a no-match message,
 * or the list. The list is a table or cards depending on the available width. Adding is local
 * screen state that opens StoreItemFormSheet; when the sheet finishes, it closes and its message
 * appears in the screen's snackbar.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Checkroom
import androidx.compose.material.icons.outlined.Inventory2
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.core.navigation.fitsDenseTable
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StockStatus
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppDataTable
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppToggleChipRow
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.DataColumn
import online.renlenex.app.ui.component.SectionBody

/**
 * The store's item list. Adding opens a form sheet; tapping a row opens the item.
 */
@Composable
fun StoreItemsScreen(
    onBack: () -> Unit,
    onOpenItem: (Long) -> Unit,
    viewModel: StoreItemsViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so a
    // backgrounded screen does not keep consuming updates.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // showSnackbar is a suspend function that waits until the snackbar goes away, so it is
    // launched in this composition-bound scope instead of being called from the callback directly.
    val scope = rememberCoroutineScope()
    // True only while the add sheet is open: onAdd sets it, and both dismissal and completion
    // clear it.
    var adding by remember { mutableStateOf(false) }
    // Reload whenever a refresh is requested.
    RefreshOnRequest { viewModel.reload() }

    // One shared snackbar layer: a saved item confirms from here, after the form sheet has gone.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Drawn first inside the Box, so the SnackbarHost declared after it sits above the
        // content.
        StoreItemsContent(
            state = state,
            onIntent = viewModel::onIntent,
            onBack = onBack,
            onOpenItem = onOpenItem,
            onAdd = { adding = true },
        )
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        )
    }

    // The sheet is composed outside the Box, and only while adding is true, so closing it removes
    // it from composition entirely.
    if (adding) {
        // A null item is the add case, and the categories offered come from the same state as the
        // filter chips.
        StoreItemFormSheet(
            item = null,
            categories = state.categories,
            onDismiss = { adding = false },
            onDone = { message ->
                adding = false
                scope.launch { snackbar.showSnackbar(message) }
            },
        )
    }
}

/**
 * Stateless: everything comes from the state and callbacks, which is what lets the previews render
 * it without a view model.
 */
@Composable
fun StoreItemsContent(
    state: StoreItemsState,
    onIntent: (StoreItemsIntent) -> Unit,
    onBack: () -> Unit,
    onOpenItem: (Long) -> Unit,
    onAdd: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The count uses state.items, not state.shown, so searching or filtering does not change
        // it: 1 item gives "1 item", 3 give "3 items", and an empty list gives no subtitle.
        AppPageTopBar(
            title = "Items",
            onBack = onBack,
            subtitle = state.items.takeIf { it.isNotEmpty() }
                ?.let { "${it.size} ${if (it.size == 1) "item" else "items"}" },
            trailing = {
                AppButton(
                    text = "New item",
                    onClick = onAdd,
                    iconVector = Icons.Outlined.Add,
                    dense = true,
                    fullWidth = false,
                )
            },
        )

        // The search field, chips and list all scroll together as one column.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                // Keep the last row clear of the device's gesture/nav-bar inset.
                .padding(bottom = 24.dp)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        ) {
            SectionBody {
                AppSearchField(
                    value = state.query,
                    onValueChange = { onIntent(StoreItemsIntent.Query(it)) },
                    placeholder = "Search items",
                )

                // Each chip pairs a label with the value it selects: categories [Books, Uniforms]
                // become [All→null, Books→Books, Uniforms→Uniforms]. A null state.category
                // therefore highlights "All".
                if (state.categories.isNotEmpty()) {
                    // "All" clears the category filter.
                    val chips = listOf("All" to null) + state.categories.map { it to it }
                    AppToggleChipRow(
                        options = chips,
                        selected = state.category,
                        0.dp,
                        onSelect = { onIntent(StoreItemsIntent.Category(it)) },
                    )
                }

                when {
                    // The branch order decides precedence: loading wins even when old items exist,
                    // and the error banner appears only when there is nothing to show, so a failed
                    // reload over loaded items still shows the list.
                    state.loading -> AppRowsShimmer(rows = 6, showTrailing = true)

                    state.error != null && state.items.isEmpty() -> AppBanner(
                        message = state.error,
                        type = AppBannerType.Error,
                    )

                    // items is the full list and shown is the filtered subset, so this branch
                    // means the store has no items at all.
                    state.items.isEmpty() -> Text(
                        text = "No items yet. Add the books, uniforms and stationery the school sells.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    // Reached only when items exist but the current search or category leaves
                    // none.
                    state.shown.isEmpty() -> Text(
                        text = "Nothing matches.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    else -> BoxWithConstraints {
                        // BoxWithConstraints supplies maxWidth, so the table-or-cards choice
                        // follows the space actually given to the list rather than the whole
                        // screen.
                        if (fitsDenseTable(maxWidth)) {
                            ItemsTable(state, onOpenItem)
                        } else {
                            ItemCards(state.shown, onOpenItem)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Each row gets its index and the total count, and a tap opens the item by its id.
 */
@Composable
private fun ItemCards(items: List<StoreItem>, onOpenItem: (Long) -> Unit) {
    Column {
        items.forEachIndexed { index, item ->
            AppGroupedRow(index = index, count = items.size, onClick = { onOpenItem(item.id) }) {
                ItemRowContent(item)
            }
        }
    }
}

/** One item row: a badge, the name and its list line, and the stock tag when the item is active. */
@Composable
fun RowScope.ItemRowContent(item: StoreItem) {
    val tints = MaterialTheme.extendedColors.tints
    // Items with sizes get the clothing icon, and all others get the box icon.
    val icon = if (item.hasSizes) Icons.Outlined.Checkroom else Icons.Outlined.Inventory2
    val ink = when {
        // Only an active item's stock status can tint the badge amber.
        !item.active -> tints.navy
        item.stockStatus == StockStatus.OK -> tints.navy
        // An OUT item stays navy as well, so amber comes only from a status that is neither OK nor
        // OUT.
        item.stockStatus == StockStatus.OUT -> tints.navy
        else -> tints.amber
    }
    AuthBadge(icon = icon, ink = ink, size = 36.dp)

    // weight(1f) lets the text take the row's leftover width, keeping the badge and stock tag at
    // their own size. This is why the function is a RowScope extension.
    Column(modifier = Modifier.weight(1f)) {
        Text(
            text = item.name,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = if (item.active) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
        Text(
            text = item.listLine(),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    // A switched-off item shows no stock tag.
    if (item.active) {
        ItemStockTag(item)
    }
}

/** The wide-screen table of the shown items; tapping a row opens the item. */
@Composable
private fun ItemsTable(state: StoreItemsState, onOpenItem: (Long) -> Unit) {
    // The colour scheme is read once here and captured by each cell lambda below.
    val scheme = MaterialTheme.colorScheme
    // Columns appear in the order they are added, so Value, when present, is always last.
    val columns = buildList {
        add(
            DataColumn("Item", weight = 2.2f) { item: StoreItem ->
                Text(
                    item.name,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.ExtraBold,
                    color = scheme.onSurface,
                )
            },
        )
        // A null category shows a dash.
        add(
            DataColumn("Category", weight = 1f) { item: StoreItem ->
                Text(
                    item.category ?: "—",
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurfaceVariant,
                )
            },
        )
        // The active size labels, or a dash when there are none.
        add(
            DataColumn("Sizes", weight = 1.4f) { item: StoreItem ->
                val text = item.variants
                    .filter { it.active && it.sizeLabel != null }
                    .joinToString(" · ") { it.sizeLabel!! }
                // Inactive variants and variants without a size label are dropped first, which is
                // why the label can be read with !!. Active S and L with an inactive M give "S ·
                // L", and no remaining labels give "—".
                Text(
                    text.ifEmpty { "—" },
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurfaceVariant,
                    maxLines = 1,
                )
            },
        )
        add(
            DataColumn("Price", weight = 1f) { item: StoreItem ->
                Text(item.priceText(), style = MaterialTheme.typography.bodyMedium, color = scheme.onSurface)
            },
        )
        // The same stock tag the row list shows; a switched-off item reads "Off".
        add(
            DataColumn("Stock", weight = 1.2f) { item: StoreItem ->
                if (item.active) {
                    ItemStockTag(item)
                } else {
                    Text("Off", color = scheme.onSurfaceVariant)
                }
            },
        )
        // The stock value column is only shown when the user can see costs.
        if (state.canCost) {
            // A null stockValue shows a dash, and any other value is formatted with formatInrFull.
            add(
                DataColumn("Value", weight = 1f, alignEnd = true) { item: StoreItem ->
                    val value = item.stockValue?.let { formatInrFull(it) } ?: "—"
                    Text(value, style = MaterialTheme.typography.bodyMedium, color = scheme.onSurface)
                },
            )
        }
    }
    // Rows come from state.shown, the same filtered list the cards use, so the search and chips
    // apply to both layouts.
    AppDataTable(rows = state.shown, columns = columns, onRowClick = { onOpenItem(it.id) })
}

/**
 * Both previews pass a default-constructed state and no-op callbacks. They differ only in canvas
 * size and in the flag given to AppTheme.
 */
@Preview(widthDp = 390, heightDp = 860)
@Composable
fun StoreItemsPreview() = AppTheme(false) {
    StoreItemsContent(
        state = StoreItemsState(),
        onIntent = {},
        onBack = {},
        onOpenItem = {},
        onAdd = {},
    )
}

@Preview(widthDp = 1200, heightDp = 760)
@Composable
fun StoreItemsWidePreview() {
    // The wide canvas lets the table branch be previewed when the width test allows it.
    AppTheme(true) {
        StoreItemsContent(
            state = StoreItemsState(),
            onIntent = {},
            onBack = {},
            onOpenItem = {},
            onAdd = {},
        )
    }
}
