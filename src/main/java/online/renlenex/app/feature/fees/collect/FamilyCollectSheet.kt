/*
 * Shows the family fee-collection sheet for one guardian and anchor student, with a view model
 * keyed by both ids. Load is sent per guardian, collected effects close the sheet, and a charge
 * dialog overlays it while a charge form exists.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.FamilyReceipt
import online.renlenex.app.domain.model.FamilyReceiptChild
import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.PendingCharge
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.feature.store.CounterChargeLinks
import online.renlenex.app.feature.store.StorePick
import online.renlenex.app.feature.store.StorePickerSheet
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.TextButtonV2
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

// Sheet that loads the family collect state, closes on the view model's effects
// and shows the charge dialog while a charge form is open.
@Composable
fun FamilyCollectSheet(
    guardianId: Long,
    anchorStudentId: Long,
    onClose: () -> Unit,
    viewModel: FamilyCollectViewModel = koinViewModel(
        key = "family-collect-$guardianId-$anchorStudentId",
        parameters = { parametersOf(guardianId, anchorStudentId) },
    ),
) {
    val stateDelegate = viewModel.state.collectAsState()
    val state by stateDelegate

    // Keyed on the view model, so a change of either id sends Load to the new view model.
    LaunchedEffect(viewModel) { viewModel.onIntent(FamilyCollectIntent.Load) }

    // Close hands off to onClose; a printed receipt opens as a document.
    LaunchedEffect(viewModel) { viewModel.effects.collect(FamilyCollectEffectCollector(onClose)) }

    CollectFlowContainer(onDismiss = onClose) {
        FamilyCollectSheetBody(viewModel, stateDelegate)
    }

    // Drawn after the container, so the dialog sits above the sheet until chargeForm is null.
    state.chargeForm?.let { form ->
        FamilyChargeDialog(state.children, form, viewModel::onIntent)
    }
}

// Body of the family collect sheet: the header, the scrolling area that shows the loading
// shimmer, the receipt or the collect form, and the print, text and done actions.
@Composable
fun FamilyCollectSheetContent(
    state: FamilyCollectState,
    onIntent: (FamilyCollectIntent) -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    // Copied into a local val so the null checks below smart-cast it to non-null for ReceiptHeader
    // and FamilyReceiptView.
    val receipt = state.receipt

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dismissKeyboardOnTap()
            .padding(horizontal = 24.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (receipt != null) {
            ReceiptHeader("Receipt ${receipt.receiptNo} · one slip for the family")
        } else {
            // While loading, the child count and the total are passed as null instead of the
            // figures of a list that is still empty. Otherwise the label is pluralised: 1 gives "1
            // child", and both 0 and 3 take the plural, as "0 children" and "3 children".
            CollectFormHeader(
                state.guardianName,
                if (state.isLoading) null
                else "${state.children.size} ${if (state.children.size == 1) "child" else "children"}",
                if (state.isLoading) null else state.totalDue,
                "Collect for family",
            )
        }

        Spacer(Modifier.height(16.dp))

        // weight(1f, fill = false) lets this area shrink to fit short content but cap it at the
        // height left over, so a long form scrolls here and the action buttons below stay on the
        // sheet.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // isLoading is tested first, so the shimmer wins even if a receipt is already set
            // while loading.
            when {
                state.isLoading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        AppRowsShimmer(3)
                    }
                }

                receipt != null -> FamilyReceiptView(receipt = receipt)

                else -> FamilyCollectForm(state = state, onIntent = onIntent)
            }
        }

        Spacer(Modifier.height(16.dp))

        // Mirrors the header choice, so the buttons always match the mode shown above.
        if (receipt != null) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AppButton(
                    text     = "Print A4",
                    onClick  = { onIntent(FamilyCollectIntent.PrintReceipt(ReceiptFormat.A4)) },
                    variant  = AppButtonVariant.Secondary,
                    modifier = Modifier.weight(1f),
                )
                AppButton(
                    text     = "Thermal",
                    onClick  = { onIntent(FamilyCollectIntent.PrintReceipt(ReceiptFormat.THERMAL)) },
                    variant  = AppButtonVariant.Secondary,
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(8.dp))
            // Stays enabled while no result exists or after a failed send, so a failure can be
            // retried. Once a result arrives without failure, the button is disabled and reads
            // "Receipt texted".
            AppButton(
                text     = if (state.receiptSmsResult != null && !state.receiptSmsFailed) {
                    "Receipt texted"
                } else {
                    "Text receipt to parent"
                },
                onClick  = { onIntent(FamilyCollectIntent.SendReceiptSms) },
                enabled  = state.receiptSmsResult == null || state.receiptSmsFailed,
                loading  = state.isSendingReceiptSms,
                variant  = AppButtonVariant.Secondary,
            )
            // Shows the result text as received, in the error colour when the send failed and in
            // the muted colour otherwise.
            state.receiptSmsResult?.let { result ->
                Spacer(Modifier.height(6.dp))
                Text(
                    text  = result,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (state.receiptSmsFailed) MaterialTheme.colorScheme.error
                            else                         MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(8.dp))
            AppButton(
                text     = "Done",
                onClick  = { onIntent(FamilyCollectIntent.ReceiptDismissed) },
            )
        } else {
            // Enabled only once loading ends, so Submit is not sent before the children and total
            // are known. isSubmitting drives the loading indicator.
            AppButton(
                text            = "Collect payment",
                loading         = state.isSubmitting,
                enabled         = !state.isLoading,
                onClick         = { onIntent(FamilyCollectIntent.Submit) },
            )
        }
    }
}

// Body of the family collect form: the error banner, the amount fields for each
// child, the charge totals, the added-charges list, and the store and
// payment-mode pickers.
@Composable
private fun FamilyCollectForm(state: FamilyCollectState, onIntent: (FamilyCollectIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme

    // Error banner.
    if (state.errorMessage != null) {
        // The banner and the spacer below it appear only while errorMessage is non-null, so the
        // amount row sits at the top when there is no error.
        AppBanner(message = state.errorMessage, type = AppBannerType.Error)
        Spacer(Modifier.height(12.dp))
    }

    // Amount received + "Suggest split".
    Row(verticalAlignment = Alignment.Bottom) {
        // The weight gives the field all the width the button leaves free. The Row aligns both
        // children to the bottom, so the button lines up with the input rather than with the
        // field's label.
        Box(Modifier.weight(1f)) {
            AppTextField(
                value = state.totalReceived,
                onValueChange = { onTotalReceivedChanged(onIntent, it) },
                label = "Total received",
                placeholder = "0.00",
                keyboardType = KeyboardType.Decimal,
            )
        }
        Spacer(Modifier.width(12.dp))
        // The small bottom padding lifts the button slightly off the shared bottom edge of the
        // row.
        AppButton(
            text = "Suggest split",
            onClick = { onIntent(FamilyCollectIntent.SuggestSplit) },
            variant = AppButtonVariant.Secondary,
            modifier = Modifier.padding(bottom = 2.dp),
            fullWidth = false,
        )
    }
    Spacer(Modifier.height(4.dp))

    // Per-student allocations.
    state.children.forEach { c ->
        Spacer(Modifier.height(12.dp))
        Column {
            // Header row: avatar + name + class + current due.
            Row(verticalAlignment = Alignment.CenterVertically) {
                PersonAvatar(name = c.name, photoUrl = c.photoUrl, size = 32.dp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(c.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    // The subtitle joins the optional class name and the formatted due with " · ".
                    // When className is null, only the "Due …" part is shown.
                    val subParts = buildList {
                        c.className?.let { add(it) }
                        add("Due ${formatInrFull(c.currentDue)}")
                    }.joinToString(" · ")
                    Text(
                        text = subParts,
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // This field has no label because the header row above names the child. Each edit
            // carries the child's studentId with the raw text, so the state holder can tell which
            // allocation changed.
            AppTextField(
                value = c.amount,
                onValueChange = { onAmountChanged(onIntent, c, it) },
                placeholder = "0.00",
                keyboardType = KeyboardType.Decimal,
            )
            // Advance: shown when the entered amount exceeds the child's due.
            val entered = c.amount.trim().toDoubleOrNull() ?: 0.0
            val due = c.currentDue.toDoubleOrNull() ?: 0.0
            // An amount that is blank or does not parse counts as 0.0, and so does a due that does
            // not parse. For example, an amount of " 1500 " with a due of "1200" shows an advance
            // of 300.0. If the due does not parse, the whole entered amount shows as advance.
            if (entered > due) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Includes ${formatInrFull((entered - due).toString())} advance",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.tertiary,
                )
            }
        }
    }

    // Running total.
    Spacer(Modifier.height(12.dp))
    HorizontalDivider(color = scheme.surfaceVariant)
    Spacer(Modifier.height(8.dp))
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "Total being paid",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = scheme.onSurfaceVariant,
        )
        Spacer(Modifier.weight(1f))
        // The total comes from state.enteredTotal as it is, not from adding up the child fields
        // here. It is turned into a string before formatting.
        Text(
            text = formatInrFull(state.enteredTotal.toString()),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.ExtraBold,
            color = scheme.onSurface,
        )
    }

    // Charges added now.
    if (state.addedCharges.isNotEmpty()) {
        Spacer(Modifier.height(12.dp))
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(scheme.surfaceVariant.copy(alpha = 0.4f))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(
                "ADDED NOW",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = scheme.onSurfaceVariant,
            )
            state.addedCharges.forEach { c ->
                val childName = state.children.firstOrNull { it.studentId == c.studentId }?.name
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = c.name + (childName?.let { " → $it" } ?: ""),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        formatInrFull(c.amount),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The charge is removed by its localId, so two charges with the same name and
                    // amount can be undone one at a time.
                    IconButton(
                        onClick = { onIntent(FamilyCollectIntent.UndoCharge(c.localId)) },
                        modifier = Modifier.size(28.dp),
                    ) {
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = "Remove charge",
                            tint = scheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }

    // Add-charge / issue-item links.
    Spacer(Modifier.height(4.dp))
    // Whether the picker is open is kept only with remember. It never reaches the state holder and
    // is lost once the form leaves composition.
    val storeOpenState = remember { mutableStateOf(false) }
    var storeOpen by storeOpenState
    // Both links are disabled while a submit is running. Adding a charge goes through an intent,
    // but issuing an item only opens the local picker sheet.
    CounterChargeLinks(
        enabled = !state.isSubmitting,
        onAddCharge = { onIntent(FamilyCollectIntent.AddChargeClicked) },
        onFromStore = { storeOpen = true },
    )

    if (storeOpen) {
        // The picker receives the children as studentId-to-name pairs. Choosing an item closes the
        // sheet first and then sends IssueStoreItem with the pick, while dismissing only closes
        // the sheet.
        StorePickerSheet(
            null,
            onDismiss = { storeOpen = false },
            onPicked = { pick -> onStorePicked(onIntent, storeOpenState, pick) },
            children = state.children.map { it.studentId to it.name },
        )
    }

    // Payment mode.
    Spacer(Modifier.height(8.dp))
    // A change of payment mode is sent as an intent and shows up only through state.mode.
    PaymentModePicker(selected = state.mode, onSelect = { onModeChanged(onIntent, it) })
}

@Composable
private fun FamilyChargeDialog(
    children: List<ChildAllocation>,
    form: FamilyChargeForm,
    onIntent: (FamilyCollectIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val childOptions = children.map { it.name to it.studentId }
    // If no child matches selectedStudentId, including when it is null, the placeholder text is
    // shown.
    val childText = children.firstOrNull { it.studentId == form.selectedStudentId }?.name ?: "– Pick a child –"
    // Sentinel id for the "Custom / other" entry, which has no catalog item.
    val customValue = -1L
    // Each label appends the formatted defaultAmount in parentheses only when it is non-null. The
    // custom entry is always added last, after every catalog item.
    val itemOptions = form.catalog.map { item ->
        item.name + (item.defaultAmount?.let { " (${formatInrFull(it)})" } ?: "") to item.id
    } + ("Custom / other" to customValue)
    // A null selectedItemId means the custom entry is selected, except when the catalog is empty,
    // where the label stays blank. A non-null id that is not in the catalog shows the pick
    // placeholder.
    val itemText = if (form.selectedItemId != null) {
        form.catalog.firstOrNull { it.id == form.selectedItemId }
            ?.let { it.name + (it.defaultAmount?.let { a -> " (${formatInrFull(a)})" } ?: "") }
            ?: "– Pick an item –"
    } else {
        if (form.catalog.isEmpty()) "" else "Custom / other"
    }
    // The dismiss lambda is remembered with form and onIntent as keys, so it is rebuilt and sees a
    // fresh isSubmitting value.
    AlertDialogV2(
        onDismissRequest = remember(form, onIntent) {
            {
                // Dismissal is ignored while a submission is in flight.
                if (!form.isSubmitting) onIntent(FamilyCollectIntent.ChargeDismissed)
            }
        },
        confirmButton = { ChargeSubmitButton(onIntent, form) },
        dismissButton = { ChargeDismissButton(onIntent, form) },
        title = { Text("Add charge") },
        text = { chargeDialogBody(form, childText, childOptions, onIntent, scheme, itemText, itemOptions) },
    )
}

@Composable
private fun FamilyReceiptView(receipt: FamilyReceipt) {
    val scheme = MaterialTheme.colorScheme
    Text(receipt.guardianName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    // take(10) shows at most the first ten characters of paidOn; a shorter value is shown whole.
    Text(
        "${receipt.mode} · ${receipt.paidOn.take(10)}",
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(12.dp))
    // listOfNotNull drops a null className, so no trailing separator appears.
    receipt.children.forEach { c ->
        Text(
            listOfNotNull(c.studentName, c.className).joinToString(" · "),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        FamilyReceiptRow("Previous due", formatInrFull(c.previousDue))
        // Only the paid rows, here and in the totals, pass true as the third argument.
        FamilyReceiptRow("Paid", formatInrFull(c.amountPaid), true)
        FamilyReceiptRow("Closing", formatInrFull(c.closingBalance))
        Spacer(Modifier.height(10.dp))
    }
    HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.4f))
    Spacer(Modifier.height(8.dp))
    // Totals come straight from the receipt fields and are not summed from the child rows here.
    FamilyReceiptRow("Total due", formatInrFull(receipt.totalPreviousDue))
    FamilyReceiptRow("Total paid", formatInrFull(receipt.totalPaid), true)
    FamilyReceiptRow("Remaining", formatInrFull(receipt.totalRemaining))
}

/**
 * Shows the label on the left in the muted onSurfaceVariant colour and the value on the right.
 * Emphasize only switches the value to bold and never restyles the label.
 */
@Composable
private fun FamilyReceiptRow(label: String, value: String, emphasize: Boolean = false) {
    // Top alignment keeps the value level with the label's first line when a long label wraps onto
    // several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label, style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The weighted Spacer takes all leftover width in the Row, so the value is always pushed
        // to the right edge whatever the label's length.
        Spacer(Modifier.weight(1f))
        Text(
            text = value, style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasize) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

// Content of the sheet's collect flow container: current state wired to the view model's intents.
@Composable
private fun ColumnScope.FamilyCollectSheetBody(
    viewModel: FamilyCollectViewModel,
    stateDelegate: State<FamilyCollectState>,
) {
    // Reading through the delegate inside this body means a state change recomposes this scope.
    val state by stateDelegate
    // Keyed on viewModel, so recompositions reuse one function reference and children receiving
    // onIntent see a stable argument.
    val onIntent = remember(viewModel) { viewModel::onIntent }
    FamilyCollectSheetContent(state = state, onIntent = onIntent)
}

@Composable
private fun UndoChargeIcon(charge: PendingCharge, scheme: ColorScheme) {
    // The description includes the charge name, so screen readers say which charge the icon
    // undoes.
    Icon(
        imageVector = Icons.Outlined.Close,
        contentDescription = "Undo " + charge.name,
        modifier = Modifier.size(16.dp),
        tint = scheme.error,
    )
}

@Composable
private fun RowScope.ChargeSubmitLabel(form: FamilyChargeForm) {
    // The label shows "Adding…" only while the form is submitting.
    Text(
        if (form.isSubmitting) {
            "Adding\u2026"
        } else {
            "Add charge"
        },
    )
}

@Composable
private fun ChargeSubmitButton(
    onIntent: (FamilyCollectIntent) -> Unit,
    form: FamilyChargeForm,
) {
    val onSubmit = remember(onIntent) { { onIntent(FamilyCollectIntent.ChargeSubmit) } }
    // Disabled while submitting, which blocks a second submit, and while the catalog is loading.
    TextButtonV2(
        onClick = onSubmit,
        enabled = !form.isSubmitting && !form.isLoadingCatalog,
    ) {
        ChargeSubmitLabel(form)
    }
}

@Composable
private fun ChargeDismissButton(onIntent: (FamilyCollectIntent) -> Unit, form: FamilyChargeForm) {
    val onDismiss = remember(onIntent) { { onIntent(FamilyCollectIntent.ChargeDismissed) } }
    // Cancel stays usable while the catalog loads and is locked only during a submit.
    TextButtonV2(
        onClick = onDismiss,
        enabled = !form.isSubmitting,
    ) {
        Text("Cancel")
    }
}

/**
 * The text is forwarded unparsed.
 */
private fun onTotalReceivedChanged(onIntent: (FamilyCollectIntent) -> Unit, text: String) =
    onIntent(FamilyCollectIntent.TotalReceivedChanged(text))

/**
 * The edit is keyed by the child's studentId, so it applies to that child's allocation only.
 */
private fun onAmountChanged(
    onIntent: (FamilyCollectIntent) -> Unit,
    child: ChildAllocation,
    text: String,
) = onIntent(FamilyCollectIntent.AmountChanged(child.studentId, text))

// Closes the store picker before forwarding the pick.
private fun onStorePicked(
    onIntent: (FamilyCollectIntent) -> Unit,
    storeOpenDelegate: MutableState<Boolean>,
    pick: StorePick,
) {
    // Clearing the flag here closes the picker on every pick without waiting for the view model.
    storeOpenDelegate.value = false
    onIntent(FamilyCollectIntent.StorePicked(pick))
}

private fun onModeChanged(onIntent: (FamilyCollectIntent) -> Unit, mode: PaymentMode) =
    onIntent(FamilyCollectIntent.ModeChanged(mode))

private fun onChargeStudentSelected(onIntent: (FamilyCollectIntent) -> Unit, studentId: Long) =
    onIntent(FamilyCollectIntent.ChargeStudentSelected(studentId))

private fun onChargeItemSelected(onIntent: (FamilyCollectIntent) -> Unit, itemId: Long) =
    onIntent(FamilyCollectIntent.ChargeItemSelected(itemId))

private fun onChargeNameChanged(onIntent: (FamilyCollectIntent) -> Unit, text: String) =
    onIntent(FamilyCollectIntent.ChargeNameChanged(text))

private fun onChargeAmountChanged(onIntent: (FamilyCollectIntent) -> Unit, text: String) =
    onIntent(FamilyCollectIntent.ChargeAmountChanged(text))

private fun onChargeNoteChanged(onIntent: (FamilyCollectIntent) -> Unit, text: String) =
    onIntent(FamilyCollectIntent.ChargeNoteChanged(text))

// Body of the add-charge dialog: the child and item pickers, the name, amount and note fields.
@Composable
private fun chargeDialogBody(
    form: FamilyChargeForm,
    childText: String,
    childOptions: List<Pair<String, Long>>,
    onIntent: (FamilyCollectIntent) -> Unit,
    scheme: ColorScheme,
    itemText: String,
    itemOptions: List<Pair<String, Long>>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        form.error?.let { Text(it, color = scheme.error, style = MaterialTheme.typography.bodySmall) }
        AppDropdownField(label = "Child", value = childText, options = childOptions, onSelected = { onChargeStudentSelected(onIntent, it) })
        if (form.catalog.isNotEmpty()) {
            AppDropdownField(label = "Item", value = itemText, options = itemOptions, onSelected = { onChargeItemSelected(onIntent, it) })
        }
        AppTextField(value = form.name, onValueChange = { onChargeNameChanged(onIntent, it) }, label = "Charge for")
        AppTextField(value = form.amount, onValueChange = { onChargeAmountChanged(onIntent, it) }, label = "Amount", keyboardType = KeyboardType.Decimal)
        AppTextField(value = form.note, onValueChange = { onChargeNoteChanged(onIntent, it) }, label = "Note (optional)")
    }
}

/** A sample family with two children for the previews. */
internal fun sampleState() = FamilyCollectState(
    isLoading = false, guardianName = "Meera Rao", totalDue = "7000.00",
    children = listOf(
        ChildAllocation(1, "Asha Rao", null, "A-101", "Class 3", "4500.00", "2500"),
        ChildAllocation(2, "Vikram Rao", null, "A-102", "Class 1", "2500.00"),
    ),
)

/** A sample family receipt for the previews. */
internal fun sampleReceipt() = FamilyReceipt(
    paymentGroupId = 1, receiptNo = "F-2026-0007", guardianId = 1, guardianName = "Meera Rao", paidOn = "2026-07-02",
    mode = "CASH", totalPreviousDue = "7000.00", totalPaid = "2500.00", totalRemaining = "4500.00",
    children = listOf(FamilyReceiptChild(1, "Asha Rao", "Class 3", "4500.00", "2500.00", "2000.00")),
)
