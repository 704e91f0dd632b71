/*
 * Holds four store form sheets (item, count, receive, kit) and the bodies they render. All four
 * sheets follow the same steps. They collect the view model's state and remember an intent handler
 * for that view model. They send a Start intent keyed on the entity being edited, so the form
 * resets when a different entity is passed in. They collect the view model's effects once through
 * StoreSheetEffectCollector, which gets onDone. Each body is a ColumnScope extension with no state
 * of its own: it draws fields from the state and sends one intent for each edit, tap or save.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
    // remember(viewModel) keeps one handler across recompositions and builds a new one only if a
    // different view model is supplied.
    val onIntent = remember(viewModel) { StoreItemFormIntentHandler(viewModel) }
    // The key is the item's id (null for a new item), so Start runs again only when a different
    // item is opened; a change to categories alone does not restart the form.
    LaunchedEffect(item?.id) { onIntent(ItemFormIntent.Start(item, categories)) }
    // The Unit key starts collection once, and it lasts until the sheet leaves composition, which
    // cancels it.
    LaunchedEffect(Unit) { viewModel.effects.collect(StoreSheetEffectCollector(onDone)) }
    // The title follows the item parameter rather than state: "New item" when item is null,
    // otherwise "Edit" plus its name.
    AppFormSheet(title = if (item == null) "New item" else "Edit ${item.name}", saving = s.saving, error = s.error, onDismiss = onDismiss) { ItemFormBody(s, onIntent) }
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
    // Only variantId restarts the form; a new variantName or currentQty for the same variant does
    // not send Start again.
    LaunchedEffect(variantId) { onIntent(CountIntent.Start(variantId, variantName, currentQty)) }
    LaunchedEffect(Unit) { viewModel.effects.collect(StoreSheetEffectCollector(onDone)) }
    // The subtitle uses currentQty as passed in, not a value from state, so it shows the register
    // figure the caller had.
    AppFormSheet(title = "Count $variantName", subtitle = "The register shows $currentQty", saving = s.saving, error = s.error, onDismiss = onDismiss) { CountBody(s, onIntent) }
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
    // Start runs again when either the seed variant or the opening flag changes.
    LaunchedEffect(seedVariantId, opening) { onIntent(ReceiveIntent.Start(seedVariantId, opening)) }
    LaunchedEffect(Unit) { viewModel.effects.collect(StoreSheetEffectCollector(onDone)) }
    // The title reads s.opening from state, so it follows the switch inside the sheet rather than
    // the opening parameter.
    AppFormSheet(title = if (s.opening) "Opening stock" else "Receive stock", saving = s.saving, error = s.error, onDismiss = onDismiss) { ReceiveBody(s, onIntent) }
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
    AppFormSheet(title = if (kit == null) "New kit" else "Edit ${kit.name}", saving = s.saving, error = s.error, onDismiss = onDismiss) { KitFormBody(s, onIntent) }
}

/** The item form's fields and its save button. */
@Composable
fun ColumnScope.ItemFormBody(state: ItemFormState, onIntent: (ItemFormIntent) -> Unit) {
    // Every keystroke goes to the view model as an intent, and the field shows whatever state.name
    // comes back.
    AppTextField(value = state.name, onValueChange = { onIntent(ItemFormIntent.Name(it)) }, label = "Name")
    AppTextField(value = state.category, onValueChange = { onIntent(ItemFormIntent.Category(it)) }, label = "Category (optional)")
    if (state.categories.isNotEmpty()) {
        // A chip is selected when its text equals state.category, and tapping it sends the same
        // Category intent as typing, which replaces the typed text.
        AppToggleChipRow(state.categories.map { it to it }, state.category, 0.dp) { onIntent(ItemFormIntent.Category(it)) }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Price stays a raw string in state; the decimal keyboard only suggests the input and does
        // not stop other characters being entered.
        AppTextField(
            value = state.price, onValueChange = { onIntent(ItemFormIntent.Price(it)) }, label = "Sells for",
            modifier = Modifier.weight(1f), keyboardType = KeyboardType.Decimal,
        )
        // The number keyboard is a hint only, so the low-level text can still hold anything the
        // view model does not reject.
        AppTextField(
            value = state.lowLevel, onValueChange = { onIntent(ItemFormIntent.LowLevel(it)) }, label = "Warn below (optional)",
            modifier = Modifier.weight(1f), keyboardType = KeyboardType.Number,
        )
    }
    // Turning sizes off hides the size rows; this code does not show whether state.sizes is also
    // cleared.
    AppSwitchRow("Comes in sizes", state.hasSizes, { onIntent(ItemFormIntent.HasSizes(it)) })
    if (state.hasSizes) {
        // Size intents carry the row's index in state.sizes at composition, so the view model must
        // read the index against the same list order.
        state.sizes.forEachIndexed { i, size ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // A size label and its own price are edited separately, each by the same index i.
                AppTextField(value = size.label, onValueChange = { onIntent(ItemFormIntent.SizeLabel(i, it)) }, label = "Size", modifier = Modifier.weight(1f))
                AppTextField(
                    value = size.salePrice, onValueChange = { onIntent(ItemFormIntent.SizePrice(i, it)) }, label = "Own price",
                    modifier = Modifier.weight(1f), keyboardType = KeyboardType.Decimal,
                )
                // Remove sends the index only; rows below it move up once state comes back.
                AppButton("Remove", { onIntent(ItemFormIntent.RemoveSize(i)) }, variant = AppButtonVariant.Text, fullWidth = false, compact = true)
            }
        }
        // Add a size shows only while hasSizes is on, and what the new row holds is up to the view
        // model.
        AppButton("Add a size", { onIntent(ItemFormIntent.AddSize) }, variant = AppButtonVariant.Secondary, fullWidth = false)
    }
    // The On sale switch maps straight to state.active.
    AppSwitchRow("On sale", state.active, { onIntent(ItemFormIntent.Active(it)) })
    // The button shows its loading look while state.saving is true, and the same flag drives the
    // sheet's saving state.
    AppButton("Save", { onIntent(ItemFormIntent.Save) }, loading = state.saving)
}

/** The count form: what is on the shelf, the reason, and the correction. */
@Composable
fun ColumnScope.CountBody(state: CountState, onIntent: (CountIntent) -> Unit) {
    // The counted quantity stays text until the view model parses it.
    AppTextField(value = state.counted, onValueChange = { onIntent(CountIntent.Counted(it)) }, label = "On the shelf", keyboardType = KeyboardType.Number)
    // change is null until there is a difference to show. Positive values get a leading "+", and
    // negative ones have the hyphen swapped for a true minus sign: -3 shows as "−3" and 0 shows as
    // "0".
    state.change?.let { Text(if (it > 0) "+$it" else "$it".replace("-", "−"), fontWeight = FontWeight.Bold) }
    // The reason chips come from the fixed CountState.REASONS list, each used as both label and
    // value.
    AppToggleChipRow(CountState.REASONS.map { it to it }, state.reason, 0.dp) { onIntent(CountIntent.Reason(it)) }
    // The note is optional and goes through its own intent like the other fields.
    AppTextField(value = state.note, onValueChange = { onIntent(CountIntent.Note(it)) }, label = "Note (optional)")
    // Save sends one intent, and the button shows loading from state.saving.
    AppButton("Correct the register", { onIntent(CountIntent.Save) }, loading = state.saving)
}

/** The delivery form: supplier, date and one row per line. */
@Composable
fun ColumnScope.ReceiveBody(state: ReceiveState, onIntent: (ReceiveIntent) -> Unit) {
    // In opening mode the supplier field and its suggestions are hidden.
    AppSwitchRow("Opening stock (no supplier)", state.opening, { onIntent(ReceiveIntent.Opening(it)) })
    if (!state.opening) {
        AppTextField(value = state.supplier, onValueChange = { onIntent(ReceiveIntent.Supplier(it)) }, label = "Supplier (optional)")
        if (state.supplierMatches.isNotEmpty()) {
            // Passing "" as the selection means no suggestion chip is ever shown as selected;
            // tapping one puts it into the supplier field.
            AppToggleChipRow(state.supplierMatches.map { it to it }, "", 0.dp) { onIntent(ReceiveIntent.Supplier(it)) }
        }
    }
    // The date is free text; the label says a blank value means today, and this code leaves
    // reading the date to the view model.
    AppTextField(value = state.receivedOn, onValueChange = { onIntent(ReceiveIntent.Date(it)) }, label = "Received on (yyyy-mm-dd, blank for today)")
    state.lines.forEachIndexed { i, line ->
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            AppDropdownField(
                label = "Item",
                value = state.choices.firstOrNull { it.second == line.variantId }?.first.orEmpty(),
                options = state.choices,
                onSelected = { onIntent(ReceiveIntent.LineVariant(i, it)) },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                AppTextField(
                    value = line.qty, onValueChange = { onIntent(ReceiveIntent.LineQty(i, it)) }, label = "How many",
                    modifier = Modifier.weight(1f), keyboardType = KeyboardType.Number,
                )
                // The cost field appears only when state.canCost is true, so users without cost
                // access receive stock without entering prices.
                if (state.canCost) {
                    AppTextField(
                        value = line.cost, onValueChange = { onIntent(ReceiveIntent.LineCost(i, it)) }, label = "Cost each",
                        modifier = Modifier.weight(1f), keyboardType = KeyboardType.Decimal,
                    )
                }
                // Removing a line sends its index in state.lines at composition.
                AppButton("Remove", { onIntent(ReceiveIntent.RemoveLine(i)) }, variant = AppButtonVariant.Text, fullWidth = false, compact = true)
            }
        }
    }
    // Add a line asks the view model for one more row, and the list above redraws from state.
    AppButton("Add a line", { onIntent(ReceiveIntent.AddLine) }, variant = AppButtonVariant.Secondary, fullWidth = false)
    // The label shows state.pieces as the view model works it out, for example "Add 12 to stock".
    AppButton("Add ${state.pieces} to stock", { onIntent(ReceiveIntent.Save) }, loading = state.saving)
}

/** The kit form: its items, set price, classes, and save/remove. */
@Composable
fun ColumnScope.KitFormBody(state: KitFormState, onIntent: (KitFormIntent) -> Unit) {
    AppTextField(value = state.name, onValueChange = { onIntent(KitFormIntent.Name(it)) }, label = "Name")
    // Each line is an item id paired with a quantity.
    state.lines.forEach { (itemId, qty) ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // If the item id is not in state.items, the row falls back to "Item" followed by the
            // id.
            Text(state.items.firstOrNull { it.id == itemId }?.name ?: "Item $itemId", Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // The stepper keeps each quantity between 1 and 100.
            AppQuantityStepper(qty, { onIntent(KitFormIntent.LineQty(itemId, it)) }, range = 1..100)
            AppButton("Remove", { onIntent(KitFormIntent.RemoveItem(itemId)) }, variant = AppButtonVariant.Text, fullWidth = false, compact = true)
        }
    }
    // The dropdown offers only items not already in lines, so picking from it cannot add an item
    // twice.
    AppDropdownField(
        label = "Add an item",
        options = state.items.filter { i -> state.lines.none { it.first == i.id } }.map { it.name to it.id },
        onSelected = { onIntent(KitFormIntent.AddItem(it)) },
        modifier = Modifier.fillMaxWidth(),
    )
    // linesTotal is turned into a string before formatting, and it is shown next to the optional
    // set price for comparison.
    Text("Items add up to ${formatInrFull(state.linesTotal.toString())}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    AppTextField(
        value = state.setPrice, onValueChange = { onIntent(KitFormIntent.SetPrice(it)) }, label = "Set price (optional)",
        keyboardType = KeyboardType.Decimal,
    )
    // The class section is hidden when there are no classes to offer.
    if (state.classes.isNotEmpty()) {
        Text("For classes", style = MaterialTheme.typography.labelLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each chip is on when its id is in classIds, and a tap sends ToggleClass for that id.
            state.classes.forEach { (id, label) ->
                AppToggleChip(label, id in state.classIds) { onIntent(KitFormIntent.ToggleClass(id)) }
            }
        }
    }
    AppSwitchRow("On sale", state.active, { onIntent(KitFormIntent.Active(it)) })
    AppButton("Save", { onIntent(KitFormIntent.Save) }, loading = state.saving)
    // Remove shows only when editing an existing kit, because a new kit has no editingId.
    if (state.editingId != null) {
        AppButton("Remove kit", { onIntent(KitFormIntent.Delete) }, variant = AppButtonVariant.Text, loading = state.deleting)
    }
}
