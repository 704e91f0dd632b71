/*
 * Shows one store item, its stock summary, variants and stock register, and opens sheets and a
 * dialog to edit it, receive stock, count a variant again or delete it. The view model is supplied
 * by Koin for the item id, and its state flows down into the content and the sheets. User actions
 * from the content only set local flags, and each flag decides whether its sheet or dialog is
 * composed. One-off effects from the view model are turned into snackbars, or into a call to
 * onBack once the item is deleted. Hero, Actions, Sizes and Register each draw one section from a
 * StoreItem or its movements.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Checkroom
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Numbers
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreMovement
import online.renlenex.app.domain.model.StoreVariant
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.SectionBody
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The Koin key includes the item id, so each item gets its own view model instance, and
 * parametersOf hands that id to the view model's definition.
 */
@Composable
fun StoreItemScreen(
    itemId: Long,
    onBack: () -> Unit,
    viewModel: StoreItemViewModel = koinViewModel(
        key = "store-item-$itemId",
        parameters = { parametersOf(itemId) },
    ),
) {
    // State is collected only while the lifecycle is at least STARTED, so s can lag while the
    // screen is in the background.
    val s by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // These flags use remember, not rememberSaveable, so an open sheet or dialog is closed again
    // after a configuration change.
    var editOpen by remember { mutableStateOf(false) }
    // Null means the receive sheet is closed, and -1 comes from Actions when no single unsized
    // variant exists.
    var receiveFor by remember { mutableStateOf<Long?>(null) } // variantId to receive against
    var countFor by remember { mutableStateOf<StoreVariant?>(null) }
    var deleteOpen by remember { mutableStateOf(false) }

    // Collect one-off effects from the view model.
    LaunchedEffect(viewModel) {
        // showSnackbar suspends until the snackbar goes away, so a later effect, including
        // Deleted, waits until the earlier message is gone.
        viewModel.effects.collect {
            when (it) {
                is StoreItemEffect.Message -> snackbar.showSnackbar(it.text)
                is StoreItemEffect.Deleted -> onBack()
            }
        }
    }

    // The view model's reload is handed to RefreshOnRequest as its action.
    RefreshOnRequest { viewModel.reload() }

    // The sheets' done callbacks are not suspending, so the snackbar is launched in the
    // composition's scope; every sheet calls this before clearing its own flag.
    val done: (String) -> Unit = { msg -> scope.launch { snackbar.showSnackbar(msg) } }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Every callback except onRetry only sets local state; onRetry sends a Refresh intent.
        StoreItemContent(
            state = s,
            onBack = onBack,
            onEdit = { editOpen = true },
            onReceive = { receiveFor = it },
            onCount = { countFor = it },
            onDelete = { deleteOpen = true },
            onRetry = { viewModel.onIntent(StoreItemIntent.Refresh) },
        )
        // The bottom safe-drawing inset keeps the snackbar above the system navigation area.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter).windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)))
    }

    // Edit sheet — pre-filled. Only built once the item is loaded.
    val item = s.item
    // If editOpen is set before the item has loaded, the flag stays true and the sheet appears as
    // soon as s.item is no longer null.
    if (editOpen && item != null) {
        StoreItemFormSheet(
            item = item,
            categories = s.categories,
            onDismiss = { editOpen = false },
            onDone = { done(it); editOpen = false },
        )
    }

    // Receive stock sheet, seeded with the variant only when its id is positive.
    receiveFor?.let {
        // For example, a variant id of 12 seeds the sheet with 12, while -1 becomes null and the
        // sheet opens with no variant chosen.
        StoreReceiveSheet(
            seedVariantId = it.takeIf { v -> v > 0 },
            onDismiss = { receiveFor = null },
            onDone = { done(it); receiveFor = null },
        )
    }

    // Opname (stock count) sheet for a single variant.
    countFor?.let { v ->
        val base = item?.name.orEmpty()
        // Before the item loads, base is the empty string, so only the size label is available to
        // variantName.
        StoreCountSheet(
            variantId = v.id,
            variantName = variantName(base, v.sizeLabel),
            currentQty = v.stockQty,
            onDismiss = { countFor = null },
            onDone = { done(it); countFor = null },
        )
    }

    // Delete confirmation.
    if (deleteOpen && item != null) {
        // Confirm closes the dialog right away, but the screen only leaves when the view model
        // later emits Deleted.
        AlertDialogV2(
            onDismissRequest = { deleteOpen = false },
            confirmButton = {
                TextButton(onClick = { viewModel.onIntent(StoreItemIntent.Delete); deleteOpen = false }) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { deleteOpen = false }) { Text("Cancel") }
            },
            title = { Text("Delete the item “${item.name}”?") },
            text = { Text("This can't be undone. Any digital product and sold account for it will be removed (orphaned order history keeps only a read-only snapshot).") },
        )
    }
}

/**
 * The colours are read here and passed in because HeroContent takes them as parameters instead of
 * reading the theme itself.
 */
@Composable
internal fun Hero(item: StoreItem, canCost: Boolean) {
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        HeroContent(scheme, canCost, item, navy)
    }
}

/**
 * The caller's modifier carries the Row weight, so the three facts share the width equally.
 */
@Composable
private fun Fact(label: String, value: String, modifier: Modifier) {
    Column(modifier = modifier) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
    }
}

@Composable
internal fun Actions(item: StoreItem, onReceive: (Long) -> Unit, onCount: (StoreVariant) -> Unit) {
    // The only active variant without a size, or null when there is none or more than one.
    val single = item.variants.singleOrNull { it.active && it.sizeLabel == null }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Without a single unsized variant the receive action gets -1 as the variant id.
        AppButton("Receive stock", { onReceive(single?.id ?: -1L) }, Modifier.weight(1f), icon = androidx.compose.material.icons.Icons.Outlined.LocalShipping)
        // Count again appears only when there is exactly one active unsized variant; for example,
        // two such variants give a null single, so Receive gets -1 and this button is left out.
        if (single != null) AppButton("Count again", { onCount(single) }, Modifier.weight(1f), variant = AppButtonVariant.Secondary, icon = androidx.compose.material.icons.Icons.Outlined.Numbers)
    }
}

// The Sizes section: lists the variants that carry a size label and lets the user
// count one again by tapping it. Shows nothing when no variant has a size label.
@Composable
internal fun Sizes(item: StoreItem, onCount: (StoreVariant) -> Unit) {
    // Inactive variants are kept here, unlike in Actions, so switched-off sizes are still listed
    // and can still be tapped to count.
    val sizes = item.variants.filter { it.sizeLabel != null }
    if (sizes.isEmpty()) return
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AppCardHeading(
            "Sizes · tap one to count it again",
            modifier = Modifier.padding(start = 4.dp),
        )
        Column(verticalArrangement = Arrangement.Top) {
            // Each row gets its index and the total so AppGroupedRow can place it within the
            // group.
            sizes.forEachIndexed { i, v ->
                AppGroupedRow(index = i, count = sizes.size, onClick = { onCount(v) }) { SizeRow(v, scheme) }
            }
        }
    }
}

/**
 * The heading is always drawn, and an empty list shows a hint instead of rows and then returns.
 */
@Composable
internal fun Register(movements: List<StoreMovement>) {
    val scheme = MaterialTheme.colorScheme
    AppCardHeading("Stock register", Modifier.padding(start = 4.dp, top = 4.dp))
    if (movements.isEmpty()) {
        Text(
            "Nothing yet. Receive stock to start the register.",
            style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 4.dp),
        )
        return
    }
    // At most 40 movements are listed.
    val shown = movements.take(40)
    // Rows use shown.size, not movements.size, so the group count matches the trimmed list;
    // movements keep the order they arrive in.
    Column {
        shown.forEachIndexed { i, m ->
            AppGroupedRow(i, shown.size) { MovementRow(m, scheme) }
        }
    }
}

/**
 * Optional parts are appended only when present; for example, a RETURN with a student name and no
 * reason gives "Returned by" plus the name, and an unknown type is shown as its raw string.
 */
fun movementTitle(m: StoreMovement): String = when (m.type) {
    "OPENING" -> "Opening stock"
    "PURCHASE" -> "Delivery" + (m.supplier?.let { " · $it" } ?: "")
    "SALE" -> "Sold" + (m.studentName?.let { " to $it" } ?: "")
    "RETURN" -> "Returned" + (m.studentName?.let { " by $it" } ?: "") + (m.reason?.let { " — $it" } ?: "")
    "CORRECTION" -> "Counted again" + (m.reason?.let { " — $it" } ?: "")
    "EXCHANGE" -> "Size swap" + (m.studentName?.let { " · $it" } ?: "")
    else -> m.type
}

// Hero card content: the stock summary, the sale price and either the cost
// breakdown or a notice for users who may not see costs.
@Composable
private fun ColumnScope.HeroContent(
    scheme: ColorScheme,
    canCost: Boolean,
    item: StoreItem,
    navy: ColorFamily,
) {
    // The top row holds the badge, the stock total and the price, and the part below the divider
    // depends on canCost.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AuthBadge(if (item.hasSizes) Icons.Outlined.Checkroom else Icons.Outlined.Inventory2, navy, size = 48.dp)
            Column(Modifier.weight(1f)) {
                Text(if (item.hasSizes) "In stock, all sizes" else "In stock",
                    color = scheme.onSurfaceVariant, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                // Replacing the ASCII hyphen shows negative stock with a true minus sign, so -3
                // appears as "−3".
                Text(
                    item.stockQty.toString().replace("-", "−"),
                    fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("Sells for", color = scheme.onSurfaceVariant, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                Text(item.priceText(), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
            }
        }
        HorizontalDivider(color = scheme.surfaceVariant)
        if (canCost) {
            // The average is an unweighted mean over variants whose avgCost parses, so costs of
            // 100 and 150 give 125.0 whatever each variant holds in stock; null or unparseable
            // costs are skipped.
            val costs = item.variants.mapNotNull { it.avgCost?.toDoubleOrNull() }
            val avg = if (costs.isNotEmpty()) costs.average() else null
            val sale = item.salePrice.toDoubleOrNull()
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // The Double is passed to formatInrFull as its string form, for example "125.0".
                Fact("Average cost", avg?.let { formatInrFull(it.toString()) } ?: "Not entered", Modifier.weight(1f))
                Fact(
                    "Stock value",
                    item.stockValue?.let { formatInrFull(it) } ?: "—",
                    Modifier.weight(1f),
                )
                // Margin is sale minus average cost; a sale price of 200 and an average of 125
                // give 75.0 " each", and it turns negative when cost exceeds price.
                Fact(
                    "Margin",
                    if (avg != null && sale != null) formatInrFull((sale - avg).toString()) + " each" else "—",
                    Modifier.weight(1f),
                )
            }
        } else {
            // Users without cost access see this notice in place of the three figures.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(14.dp), tint = scheme.onSurfaceVariant)
                Text(
                    "Cost and profit are shown to admins and the accountant",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

// One size line of the Sizes group: label and price details on the left, stock tag on the right.
@Composable
private fun RowScope.SizeRow(variant: StoreVariant, scheme: ColorScheme) {
    Column(modifier = Modifier.weight(1f)) {
        // The non-null assertion relies on Sizes passing only variants that have a size label.
        Text(
            variant.sizeLabel!!,
            color = if (variant.active) scheme.onSurface else scheme.onSurfaceVariant,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // Null parts are dropped, so an active variant without its own price shows only the
        // formatted price, while other variants add "own price" and/or "switched off" after " · ".
        val meta = listOfNotNull(
            formatInrFull(variant.salePrice),
            if (variant.ownPrice) "own price" else null,
            if (!variant.active) "switched off" else null,
        ).joinToString(" · ")
        Text(meta, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
    }
    // The stock figure and status are drawn by StockTag at the row's end.
    StockTag(variant.stockQty, variant.stockStatus)
}

// Content of a single movement row in the register: title, date and size on the left,
// signed quantity and remaining balance on the right.
@Composable
private fun RowScope.MovementRow(m: StoreMovement, scheme: ColorScheme) {
    Column(modifier = Modifier.weight(1f)) {
        Text(movementTitle(m), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
        // The date from shortDay is always present, and the size is added only for sized
        // movements.
        Text(
            listOfNotNull(
                shortDay(m.movedOn),
                m.sizeLabel?.let { "Size $it" },
            ).joinToString(" · "),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    Column(horizontalAlignment = Alignment.End) {
        // Positive quantities get an explicit plus, so 5 reads "+5", -2 reads "−2" and 0 reads
        // "0".
        Text(
            "${if (m.qty > 0) "+${m.qty}" else m.qty}".replace("-", "−"),
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // balanceAfter is the stock left after this movement, shown with the same minus-sign
        // replacement.
        Text(
            "left ${m.balanceAfter}".replace("-", "−"),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
