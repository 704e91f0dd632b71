package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFormSheet
import online.renlenex.app.ui.component.AppQuantityStepper
import online.renlenex.app.ui.component.AppSwitchRow
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppToggleChip
import online.renlenex.app.ui.component.AppToggleChipRow
import org.koin.compose.viewmodel.koinViewModel

/** Add a store item ([item] null) or edit one, with its sizes; [onDone] gets the confirmation. */
@Composable
fun StoreItemFormSheet(
    item: StoreItem?,
    categories: List<String>,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit,
    viewModel: StoreItemFormViewModel = koinViewModel(),
) {
    val s by viewModel.state.collectAsStateWithLifecycle()
    val onIntent = remember(viewModel) { StoreItemFormIntentHandler(viewModel) }
    LaunchedEffect(item?.id) { onIntent(ItemFormIntent.Start(item, categories)) }
    LaunchedEffect(Unit) { viewModel.effects.collect(StoreSheetEffectCollector(onDone)) }
    AppFormSheet(title = if (item == null) "New item" else "Edit ${item.name}", saving = s.saving, error = s.error, onDismiss = onDismiss) {
        AppTextField(value = s.name, onValueChange = { onIntent(ItemFormIntent.Name(it)) }, label = "Name")
        AppTextField(value = s.category, onValueChange = { onIntent(ItemFormIntent.Category(it)) }, label = "Category (optional)")
        if (s.categories.isNotEmpty()) {
            AppToggleChipRow(s.categories.map { it to it }, s.category, 0.dp) { onIntent(ItemFormIntent.Category(it)) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            AppTextField(
                value = s.price, onValueChange = { onIntent(ItemFormIntent.Price(it)) }, label = "Sells for",
                modifier = Modifier.weight(1f), keyboardType = KeyboardType.Decimal,
            )
            AppTextField(
                value = s.lowLevel, onValueChange = { onIntent(ItemFormIntent.LowLevel(it)) }, label = "Warn below (optional)",
                modifier = Modifier.weight(1f), keyboardType = KeyboardType.Number,
            )
        }
        AppSwitchRow("Comes in sizes", s.hasSizes, { onIntent(ItemFormIntent.HasSizes(it)) })
        if (s.hasSizes) {
            s.sizes.forEachIndexed { i, size ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    AppTextField(value = size.label, onValueChange = { onIntent(ItemFormIntent.SizeLabel(i, it)) }, label = "Size", modifier = Modifier.weight(1f))
                    AppTextField(
                        value = size.salePrice, onValueChange = { onIntent(ItemFormIntent.SizePrice(i, it)) }, label = "Own price",
                        modifier = Modifier.weight(1f), keyboardType = KeyboardType.Decimal,
                    )
                    AppButton("Remove", { onIntent(ItemFormIntent.RemoveSize(i)) }, variant = AppButtonVariant.Text, fullWidth = false, compact = true)
                }
            }
            AppButton("Add a size", { onIntent(ItemFormIntent.AddSize) }, variant = AppButtonVariant.Secondary, fullWidth = false)
        }
        AppSwitchRow("On sale", s.active, { onIntent(ItemFormIntent.Active(it)) })
        AppButton("Save", { onIntent(ItemFormIntent.Save) }, loading = s.saving)
    }
}

/** Count one variant again and correct the register to what is on the shelf. */
@Composable
fun StoreCountSheet(
    variantId: Long,
    variantName: String,
    currentQty: Int,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit,
    viewModel: StoreCountViewModel = koinViewModel(),
) {
    val s by viewModel.state.collectAsStateWithLifecycle()
    val onIntent = remember(viewModel) { StoreCountIntentHandler(viewModel) }
    LaunchedEffect(variantId) { onIntent(CountIntent.Start(variantId, variantName, currentQty)) }
    LaunchedEffect(Unit) { viewModel.effects.collect(StoreSheetEffectCollector(onDone)) }
    AppFormSheet(title = "Count $variantName", subtitle = "The register shows $currentQty", saving = s.saving, error = s.error, onDismiss = onDismiss) {
        AppTextField(value = s.counted, onValueChange = { onIntent(CountIntent.Counted(it)) }, label = "On the shelf", keyboardType = KeyboardType.Number)
        s.change?.let { Text(if (it > 0) "+$it" else "$it".replace("-", "−"), fontWeight = FontWeight.Bold) }
        AppToggleChipRow(CountState.REASONS.map { it to it }, s.reason, 0.dp) { onIntent(CountIntent.Reason(it)) }
        AppTextField(value = s.note, onValueChange = { onIntent(CountIntent.Note(it)) }, label = "Note (optional)")
        AppButton("Correct the register", { onIntent(CountIntent.Save) }, loading = s.saving)
    }
}

/** Receive a delivery (or opening stock) line by line; [seedVariantId] fills the first line. */
@Composable
fun StoreReceiveSheet(
    seedVariantId: Long?,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit,
    opening: Boolean = false,
    viewModel: StoreReceiveViewModel = koinViewModel(),
) {
    val s by viewModel.state.collectAsStateWithLifecycle()
    val onIntent = remember(viewModel) { StoreReceiveIntentHandler(viewModel) }
    LaunchedEffect(seedVariantId, opening) { onIntent(ReceiveIntent.Start(seedVariantId, opening)) }
    LaunchedEffect(Unit) { viewModel.effects.collect(StoreSheetEffectCollector(onDone)) }
    AppFormSheet(title = if (s.opening) "Opening stock" else "Receive stock", saving = s.saving, error = s.error, onDismiss = onDismiss) {
        AppSwitchRow("Opening stock (no supplier)", s.opening, { onIntent(ReceiveIntent.Opening(it)) })
        if (!s.opening) {
            AppTextField(value = s.supplier, onValueChange = { onIntent(ReceiveIntent.Supplier(it)) }, label = "Supplier (optional)")
            if (s.supplierMatches.isNotEmpty()) {
                AppToggleChipRow(s.supplierMatches.map { it to it }, "", 0.dp) { onIntent(ReceiveIntent.Supplier(it)) }
            }
        }
        AppTextField(value = s.receivedOn, onValueChange = { onIntent(ReceiveIntent.Date(it)) }, label = "Received on (yyyy-mm-dd, blank for today)")
        s.lines.forEachIndexed { i, line ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                AppDropdownField(
                    label = "Item",
                    value = s.choices.firstOrNull { it.second == line.variantId }?.first.orEmpty(),
                    options = s.choices,
                    onSelected = { onIntent(ReceiveIntent.LineVariant(i, it)) },
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    AppTextField(
                        value = line.qty, onValueChange = { onIntent(ReceiveIntent.LineQty(i, it)) }, label = "How many",
                        modifier = Modifier.weight(1f), keyboardType = KeyboardType.Number,
                    )
                    if (s.canCost) {
                        AppTextField(
                            value = line.cost, onValueChange = { onIntent(ReceiveIntent.LineCost(i, it)) }, label = "Cost each",
                            modifier = Modifier.weight(1f), keyboardType = KeyboardType.Decimal,
                        )
                    }
                    AppButton("Remove", { onIntent(ReceiveIntent.RemoveLine(i)) }, variant = AppButtonVariant.Text, fullWidth = false, compact = true)
                }
            }
        }
        AppButton("Add a line", { onIntent(ReceiveIntent.AddLine) }, variant = AppButtonVariant.Secondary, fullWidth = false)
        AppButton("Add ${s.pieces} to stock", { onIntent(ReceiveIntent.Save) }, loading = s.saving)
    }
}

/** Create a kit ([kit] null) or edit one: its items, classes and set price. */
@Composable
fun StoreKitFormSheet(
    kit: StoreKit?,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit,
    viewModel: StoreKitFormViewModel = koinViewModel(),
) {
    val s by viewModel.state.collectAsStateWithLifecycle()
    val onIntent = remember(viewModel) { StoreKitFormIntentHandler(viewModel) }
    LaunchedEffect(kit?.id) { onIntent(KitFormIntent.Start(kit)) }
    LaunchedEffect(Unit) { viewModel.effects.collect(StoreSheetEffectCollector(onDone)) }
    AppFormSheet(title = if (kit == null) "New kit" else "Edit ${kit.name}", saving = s.saving, error = s.error, onDismiss = onDismiss) {
        AppTextField(value = s.name, onValueChange = { onIntent(KitFormIntent.Name(it)) }, label = "Name")
        s.lines.forEach { (itemId, qty) ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(s.items.firstOrNull { it.id == itemId }?.name ?: "Item $itemId", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                AppQuantityStepper(qty, { onIntent(KitFormIntent.LineQty(itemId, it)) }, range = 1..100)
                AppButton("Remove", { onIntent(KitFormIntent.RemoveItem(itemId)) }, variant = AppButtonVariant.Text, fullWidth = false, compact = true)
            }
        }
        AppDropdownField(
            label = "Add an item",
            options = s.items.filter { i -> s.lines.none { it.first == i.id } }.map { it.name to it.id },
            onSelected = { onIntent(KitFormIntent.AddItem(it)) },
            modifier = Modifier.fillMaxWidth(),
        )
        Text("Items add up to ${formatInrFull(s.linesTotal.toString())}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        AppTextField(
            value = s.setPrice, onValueChange = { onIntent(KitFormIntent.SetPrice(it)) }, label = "Set price (optional)",
            keyboardType = KeyboardType.Decimal,
        )
        if (s.classes.isNotEmpty()) {
            Text("For classes", style = MaterialTheme.typography.labelLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                s.classes.forEach { (id, label) ->
                    AppToggleChip(label, id in s.classIds) { onIntent(KitFormIntent.ToggleClass(id)) }
                }
            }
        }
        AppSwitchRow("On sale", s.active, { onIntent(KitFormIntent.Active(it)) })
        AppButton("Save", { onIntent(KitFormIntent.Save) }, loading = s.saving)
        if (kit != null) {
            AppButton("Remove kit", { onIntent(KitFormIntent.Delete) }, variant = AppButtonVariant.Text, loading = s.deleting)
        }
    }
}
