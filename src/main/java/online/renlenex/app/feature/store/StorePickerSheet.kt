/*
 * Compose UI for the counter's store picker, which adds one store item or kit to a payment, plus
 * the links that open it and a check on whether a store exists. StorePickerSheet reads its state
 * from a StorePickerViewModel, sends Start once with the family's children and student, and wraps
 * PickerBody in a form sheet whose submit hands the state's pick to onPicked. Every tap, chip,
 * search edit or stepper change goes back as a StorePickerIntent to onIntent, and the next state
 * redraws the sheet. These composables keep no remembered state of their own. CounterChargeLinks
 * shows the store link only while rememberStoreAvailable returns true.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checkroom
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.getKoin
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StockStatus
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.feature.fees.collect.AddChargeLink
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppFormSheet
import online.renlenex.app.ui.component.AppFormSheetActions
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppNavRowContent
import online.renlenex.app.ui.component.AppQuantityStepper
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppToggleChipRow
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.appLinkColor

// ─────────────────────────────────────────────────────────────────────────────
//  THE PICKER
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Counter-side browser for the store — add an item or a kit to a payment.
 *
 * @param children the family's children; with two or more the sheet shows a
 *   chip row to choose whose bill the pick goes on.
 */
@Composable
fun StorePickerSheet(
    studentName: String?,
    onDismiss: () -> Unit,
    onPicked: (StorePick) -> Unit,
    children: List<Pair<Long, String>> = emptyList(),
    studentId: Long? = null,
    viewModel: StorePickerViewModel = koinViewModel(key = "store-picker"),
) {
    // Each new state from the view model recomposes the sheet, and collection follows the
    // lifecycle.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on Unit, so Start goes out once per entry into composition; later changes to children
    // or studentId in the caller do not send it again.
    LaunchedEffect(Unit) { viewModel.onIntent(StorePickerIntent.Start(children, studentId)) }

    // The caption names the student the receipt goes on whichever way we get
    // here — the family-picked child or the one the entry point implied.
    val childName = state.children.firstOrNull { it.first == state.studentId }?.second
        ?: studentName
    // Read once, so the button label, the enabled flag and onSubmit all use the same pick in one
    // composition.
    val pick = state.pick

    // The subtitle keeps only the part of the name before the first space, so "A B" gives "Goes on
    // A's bill". Without a pick, the label reads "Pick a size first" while a kit still lacks sizes
    // and "Pick something" otherwise. "Back" appears only once an item or kit is open, and it
    // sends ClearPick.
    AppFormSheet(
        title = state.kit?.name ?: "From the store",
        subtitle = childName?.let { "Goes on ${it.substringBefore(' ')}'s bill" },
        false,
        error = state.error,
        onDismiss = onDismiss,
        actions = { wide ->
            AppFormSheetActions(
                wide = wide,
                submitText = pick?.let { "Add · ${formatInrFull(it.amount)}" }
                    ?: if (state.missingKitSizes.isNotEmpty()) "Pick a size first" else "Pick something",
                onSubmit = { pick?.let(onPicked) },
                false,
                submitEnabled = pick != null,
                cancelText = if (state.itemId != null || state.kitId != null) "Back" else null,
                onCancel = { viewModel.onIntent(StorePickerIntent.ClearPick) },
            )
        },
    ) {
        // Passes the view model's onIntent straight through, so the body never touches the view
        // model itself.
        PickerBody(state, viewModel::onIntent)
    }
}

/** The sheet's body: child chips for a family, then the picked item or kit,
 *  or the store's items and kits to pick from. */
@Composable
fun ColumnScope.PickerBody(state: StorePickerState, onIntent: (StorePickerIntent) -> Unit) {
    // The chip row needs two or more children. Each chip shows the part of a child's name before
    // the first space and carries that child's id. With no studentId, -1L is passed as the
    // selection.
    if (state.children.size > 1) {
        AppToggleChipRow(
            options = state.children.map { it.second.substringBefore(' ') to it.first },
            selected = state.studentId ?: -1L,
            0.dp,
            onSelect = { onIntent(StorePickerIntent.Child(it)) },
        )
    }

    val item = state.item
    val kit = state.kit
    // The order of the branches sets precedence. Loading hides everything else, an open item wins
    // over an open kit, and the empty-store note shows only when there are neither items nor kits.
    when {
        state.loading -> AppRowsShimmer(rows = 4)
        item != null -> ItemPick(item, state, onIntent)
        kit != null -> KitPick(kit, state, onIntent)
        state.items.isEmpty() && state.kits.isEmpty() -> Text(
            "The store has nothing on sale yet. Add items in More → Store.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        else -> {
            AppSearchField(
                value = state.query,
                onValueChange = { onIntent(StorePickerIntent.Query(it)) },
                placeholder = "Search the store",
            )
            // The Items/Kits switch shows only when the store has at least one kit.
            if (state.kits.isNotEmpty()) {
                AppSegmentedControl(
                    options = listOf("Items" to PickerTab.ITEMS, "Kits" to PickerTab.KITS),
                    value = state.tab,
                    onChange = { onIntent(StorePickerIntent.Tab(it)) },
                )
            }
            val t = MaterialTheme.extendedColors.tints
            Column {
                if (state.tab == PickerTab.ITEMS) {
                    // Only the items tab shows "Nothing matches." when its list is empty.
                    val shown = state.shownItems
                    if (shown.isEmpty()) Text(
                        "Nothing matches.", style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Sized items get the clothing icon. The tint is navy only when stock is OK
                    // and amber otherwise. Only unsized items show a stock figure in the subtitle,
                    // and listOfNotNull drops any null part before joining with " · ".
                    shown.forEachIndexed { i, item ->
                        AppGroupedRow(i, shown.size, onClick = { onIntent(StorePickerIntent.PickItem(item.id)) }) {
                            AppNavRowContent(
                                icon = if (item.hasSizes) Icons.Outlined.Checkroom else Icons.Outlined.Inventory2,
                                tint = if (item.stockStatus == StockStatus.OK) t.navy else t.amber,
                                title = item.name,
                                subtitle = listOfNotNull(item.priceText(), if (!item.hasSizes) stockShort(item.stockQty) else null)
                                    .joinToString(" · "),
                            )
                        }
                    }
                } else {
                    val shown = state.shownKits
                    shown.forEachIndexed { i, kit ->
                        AppGroupedRow(i, shown.size, onClick = { onIntent(StorePickerIntent.PickKit(kit.id)) }) {
                            // Class names are joined with the default ", ". An empty class list
                            // becomes null through ifEmpty and is dropped, so the subtitle is then
                            // the price alone.
                            AppNavRowContent(
                                icon = Icons.Outlined.WorkOutline,
                                tint = t.teal,
                                title = kit.name,
                                subtitle = listOfNotNull(
                                    formatInrFull(kit.price),
                                    kit.classes.joinToString { it.second }.ifEmpty { null },
                                ).joinToString(" · "),
                            )
                        }
                    }
                }
            }
        }
    }
}

/** The picked item: a header with its price, size chips when it has sizes,
 *  and a quantity stepper with a stock warning. */
@Composable
private fun ColumnScope.ItemPick(item: StoreItem, state: StorePickerState, onIntent: (StorePickerIntent) -> Unit) {
    // Draws the open item as a navy card, followed by a switched-off warning when needed and a
    // note on when stock is taken off.
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(navy.colorContainer)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AuthBadge(if (item.hasSizes) Icons.Outlined.Checkroom else Icons.Outlined.Inventory2, navy, size = 40.dp)
            Column(Modifier.weight(1f)) {
                Text(item.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold, color = navy.onColorContainer)
                // A sized item asks for a size here, because its stock differs by size and is
                // shown on each chip instead.
                Text(
                    text = if (item.hasSizes) "Pick a size" else stockShort(item.stockQty),
                    style = MaterialTheme.typography.bodySmall,
                    color = navy.onColorContainer,
                )
            }
            Text(
                item.priceText(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold, color = navy.onColorContainer,
            )
        }
        if (item.hasSizes) {
            // A size with its own, different price shows that price;
            // otherwise the chip shows its stock.
            val baseSale = item.salePrice.toDoubleOrNull()
            // The filter keeps only variants with a size label, which is why the map can read
            // sizeLabel with !!.
            val sizeChips = item.liveVariants()
                .filter { it.sizeLabel != null }
                .map { v ->
                    val sub = if (v.ownPrice && v.salePrice.toDoubleOrNull() != baseSale) formatInrFull(v.salePrice) else stockShort(v.stockQty)
                    // The last argument flags the chip whenever the size's stock status is not OK.
                    SizeChoice(v.id, v.sizeLabel!!, sub, v.stockStatus != StockStatus.OK)
                }
            SizeChoiceRow(
                options = sizeChips,
                selected = state.variantId,
                onSelect = { onIntent(StorePickerIntent.PickVariant(it)) },
            )
        }
        // Warn when the register's stock can't cover the pick.
        val v = item.variants.firstOrNull { it.id == state.variantId }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Stock of zero or less gives the "still sell it" message. Stock below the quantity
            // gives a count, so stock 3 with qty 5 shows "Only 3 in the register.", while stock 5
            // with qty 5 shows nothing.
            val warn = when {
                v == null -> ""
                v.stockQty <= 0 -> "The register shows ${stockShort(v.stockQty).lowercase()}. You can still sell it — count the shelf again later."
                v.stockQty < state.qty -> "Only ${v.stockQty} in the register."
                else -> ""
            }
            // The text takes the row's spare width even when empty, which keeps the stepper at the
            // right edge.
            Text(warn, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold, color = navy.onColorContainer, modifier = Modifier.weight(1f))
            // Goes on the bill as one line whatever the qty.
            AppQuantityStepper(value = state.qty, onValueChange = { onIntent(StorePickerIntent.Qty(it)) }, range = 1..100, label = item.name)
        }
    }
    // none is true for an empty list, so an item with no variants at all also gets this banner.
    if (item.variants.none { it.active }) {
        AppBanner("Every size of this item is switched off.", AppBannerType.Warning)
    }
    Text(
        "Goes on the bill as one line. Stock comes off the shelf only when the payment is saved.",
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
}

/**
 * Shows the open kit: its total, the list price struck through when a set price differs, its lines
 * with stock tags, a size chip row for each sized line, and a banner naming unsized lines whose
 * stock is short.
 */
@Composable
private fun ColumnScope.KitPick(kit: StoreKit, state: StorePickerState, onIntent: (StorePickerIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val teal = MaterialTheme.extendedColors.tints.teal
    // The headline total comes from the state's kitPrice for this kit.
    val total = state.kitPrice(kit)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
        Text(formatInrFull(total), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
        // The crossed-out lines total and the "Set price" tag show only when a set price exists
        // and differs from the lines total.
        if (kit.setPrice != null && kit.linesTotal != kit.setPrice) {
            Text(
                formatInrFull(kit.linesTotal),
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurfaceVariant,
                textDecoration = TextDecoration.LineThrough,
            )
            AppTag("Set price", teal.colorContainer, teal.onColorContainer)
        }
    }
    Text(
        "One line on the bill: “${kit.name}”.",
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
    // Lines without sizes whose register stock is below the kit's quantity.
    val oversold = kit.lines.filter { line ->
        val item = state.items.firstOrNull { it.id == line.itemId }
        // An unsized line's stock lives on the item's variant with no size label. A line whose
        // item is not in state.items, or that has no such variant, is never counted as short.
        val v = item?.variants?.firstOrNull { it.sizeLabel == null }
        // A line with quantity 2 and register stock 1 is listed, while stock 2 is not.
        !line.hasSizes && v != null && v.stockQty < line.quantity
    }.map { it.itemName }
    // One grouped list for the kit's lines; the size chips for sized lines
    // follow below it.
    Column {
        kit.lines.forEachIndexed { i, line ->
            val item = state.items.firstOrNull { it.id == line.itemId }
            // Kit lines are display only, so the rows take no click.
            AppGroupedRow(i, kit.lines.size, onClick = null) {
                Column(Modifier.weight(1f)) {
                    Text(line.itemName, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                    Text(
                        if (line.hasSizes) "Size picked below" else "× ${line.quantity}",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
                // The stock tag appears only for unsized lines, and only when the item and its
                // unsized variant are found.
                if (item != null && !line.hasSizes) {
                    val v = item.variants.firstOrNull { it.sizeLabel == null }
                    if (v != null) StockTag(v.stockQty, v.stockStatus)
                }
            }
        }
    }
    // Sized lines need their size picked — one chip row each, like a sized
    // item but without the header.
    kit.lines.filter { it.hasSizes }.forEach { line ->
        val item = state.items.firstOrNull { it.id == line.itemId } ?: return@forEach
        Text(
            "${line.itemName} — size", style = MaterialTheme.typography.labelLarge,
            color = scheme.onSurfaceVariant, fontWeight = FontWeight.Bold,
        )
        // Unlike a sized item, kit size chips always show stock, never a per-size price.
        val sizeChips = item.liveVariants()
            .filter { it.sizeLabel != null }
            .map { v -> SizeChoice(v.id, v.sizeLabel!!, stockShort(v.stockQty), v.stockStatus != StockStatus.OK) }
        // The choice is stored in kitSizes by item id, so two sized lines for the same item would
        // share one selection.
        SizeChoiceRow(
            options = sizeChips,
            selected = state.kitSizes[line.itemId],
            onSelect = { onIntent(StorePickerIntent.KitSize(line.itemId, it)) },
        )
    }
    // The names are joined with ", ", and one name takes "is" while more take "are".
    if (oversold.isNotEmpty()) {
        AppBanner(
            "${oversold.joinToString()} ${if (oversold.size == 1) "is" else "are"} short in the register. You can still sell the kit — hand it over when the delivery comes.",
            AppBannerType.Warning,
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  ENTRY POINTS
// ─────────────────────────────────────────────────────────────────────────────

/** "Add a charge" next to a "From the store" link. The link hides when no
 *  store is available. */
@Composable
fun CounterChargeLinks(enabled: Boolean, onAddCharge: () -> Unit, onFromStore: () -> Unit) {
    // While this is false, only the charge link is drawn.
    val available = rememberStoreAvailable()
    // When rowChipFitsInline says the row fits, the two links sit side by side; otherwise they
    // stack.
    if (rowChipFitsInline()) {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            AddChargeLink(enabled, onAddCharge)
            if (available) StoreLink(enabled, onFromStore)
        }
    } else {
        Column {
            AddChargeLink(enabled, onAddCharge)
            if (available) StoreLink(enabled, onFromStore)
        }
    }
}

/**
 * A text link to the picker. When disabled, the click is turned off and it takes the muted
 * onSurfaceVariant color.
 */
@Composable
private fun StoreLink(enabled: Boolean, onClick: () -> Unit) {
    Text(
        "+ From the store",
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 8.dp),
        color = if (enabled) appLinkColor() else MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** Whether a store is available: false when Koin's root scope has no
 *  [StoreAvailability], otherwise its live flag, refreshed once on entry. */
@Composable
fun rememberStoreAvailable(): Boolean {
    // getOrNull yields null when no StoreAvailability is registered, and the early return then
    // skips collecting and refreshing.
    val availability = getKoin().getOrNull<StoreAvailability>() ?: return false
    // Follows the availability flag, so the link appears or disappears as it changes.
    val live by availability.available.collectAsStateWithLifecycle()
    // Asks for a fresh value once each time this enters composition; the collected flag shows the
    // result when it arrives.
    LaunchedEffect(Unit) { availability.refresh() }
    return live
}

/**
 * One picker state is shared by every picker and receive preview, so they differ only in view,
 * cart, total text and theme. loading is false in all of them.
 */
internal val pickerState = StorePickerState(
    loading = false,
    items = StoreSamples.items.items,
    kits = StoreSamples.kits.kits,
)
