/*
 * Shows a Compose screen that lists charge items and lets the user add, edit, deactivate or delete
 * them through a bottom form sheet. ChargeItemsScreen reads state from the view model and hands
 * it, with the view model's intent handler, to ChargeItemsContent. ChargeItemsContent draws from
 * that state alone and picks one of four bodies: a loading shimmer, an error with retry, an empty
 * message or the list. The row menus and the sheet's fields send intents upward instead of
 * changing anything themselves, so the view model owns all list and form values.
 */
package online.renlenex.app.feature.fees.charges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.ChargeItem
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFormSheet
import online.renlenex.app.ui.component.AppFormSheetActions
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppHeaderButton
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSwitchRow
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AuthBadge
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ChargeItemsScreen(
    onBack: () -> Unit,
    viewModel: ChargeItemsViewModel = koinViewModel(),
) {
    // collectAsState recomposes this screen each time the view model emits a new ChargeItemsState.
    val state by viewModel.state.collectAsState()
    // Passing the method reference keeps ChargeItemsContent free of the view model, so the
    // previews below can drive it with plain lambdas.
    ChargeItemsContent(state, viewModel::onIntent, onBack)
}

@Composable
internal fun ChargeItemsContent(
    state: ChargeItemsState,
    onIntent: (ChargeItemsIntent) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            AppPageTopBar(
                title = "Charge items",
                onBack = onBack,
                subtitle = "Charged at the counter, one student at a time",
                parent = "Fees",
                actions = {
                    AppHeaderButton(AppPageAction("Add", Icons.Outlined.Add, { onIntent(ChargeItemsIntent.AddClicked) }, true))
                },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // Branch order decides what shows: isLoading wins over loadError, an error hides any
            // items already in state, and the empty message appears only when loading has finished
            // without an error.
            when {
                state.isLoading -> {
                    Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp)) {
                        AppRowsShimmer(rows = 4)
                    }
                }

                // The banner below receives this same error text, which this check has just proven
                // non-null.
                state.loadError != null -> {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AppBanner(
                            message = state.loadError,
                            type = AppBannerType.Error,
                        )
                        Spacer(Modifier.height(16.dp))
                        // Retry only sends Load. This branch stays on screen until the view model
                        // clears loadError.
                        AppButton(
                            text = "Retry",
                            onClick = { onIntent(ChargeItemsIntent.Load) },
                            variant = AppButtonVariant.Secondary,
                            fullWidth = false,
                        )
                    }
                }

                state.items.isEmpty() -> {
                    EmptyState()
                }

                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            start = 16.dp,
                            end = 16.dp,
                            top = 16.dp,
                            bottom = 16.dp,
                        ),
                    ) {
                        // This spacer sits inside the 16dp content padding, so the first row
                        // starts 20dp below the top bar.
                        item {
                            Spacer(Modifier.height(4.dp))
                        }
                        // Keying by id keeps each row's remembered menu state with its item when
                        // items are removed or reordered. LazyColumn requires these keys to be
                        // unique, so two items with the same id would fail here.
                        itemsIndexed(state.items, key = { _, item -> item.id }) { index, item ->
                            ChargeItemRow(
                                item = item,
                                onEdit = { onIntent(ChargeItemsIntent.EditClicked(item)) },
                                onDelete = { onIntent(ChargeItemsIntent.Delete(item.id)) },
                            )
                            // Dividers go only between rows. With four items, indices 0 to 2 get a
                            // divider and index 3, the lastIndex, does not, which gives three
                            // dividers.
                            if (index < state.items.lastIndex) {
                                HorizontalDivider()
                            }
                        }
                    }
                }
            }
        }
    }

    // Reading form into a local val lets the null check smart-cast it. The sheet is drawn outside
    // the Scaffold, so it appears over whichever body branch is currently showing.
    val form = state.form
    if (form != null) {
        ChargeItemDialog(
            form = form,
            onIntent = onIntent,
        )
    }
}

/**
 * One list row: icon, name, default amount, an optional Inactive tag and an overflow menu that
 * reports Edit or Delete through the callbacks.
 */
@Composable
internal fun ChargeItemRow(
    item: ChargeItem,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The menu's open flag is local to this row and is not part of ChargeItemsState, so a state
    // update from the view model does not close it.
    var menu by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AuthBadge(
            icon = Icons.Outlined.Sell,
            tint = MaterialTheme.extendedColors.tints.plum,
            size = 36.dp,
        )
        // weight(1f) gives the text column all width left after the badge, tag and button, so a
        // long name is cut off with an ellipsis instead of pushing the menu button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.name,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null defaultAmount shows "No default amount". Otherwise the raw value, such as
            // "800.00", goes through formatInrFull and is followed by the word default.
            Text(
                text = item.defaultAmount?.let { "${formatInrFull(it)} default" }
                    ?: "No default amount",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
        // Active rows show no tag, so only inactive items get the grey marker.
        if (!item.active) {
            AppGreyTag(text = "Inactive")
        }
        Box {
            IconButton(onClick = { menu = true }) {
                Icon(
                    imageVector = Icons.Outlined.MoreVert,
                    contentDescription = "More for ${item.name}",
                    tint = scheme.onSurfaceVariant,
                )
            }
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                // Each action closes the menu first and then calls its callback. Delete sends its
                // intent at once, with no confirmation step in this file.
                DropdownMenuItem(text = { Text("Edit") }, onClick = { menu = false; onEdit() })
                DropdownMenuItem(
                    text = { Text("Delete", color = scheme.error) },
                    onClick = { menu = false; onDelete() },
                )
            }
        }
    }
}

@Composable
private fun ChargeItemDialog(
    form: ChargeItemForm,
    onIntent: (ChargeItemsIntent) -> Unit,
) {
    // One sheet serves both add and edit: form.isEditing picks the title and the submit label. The
    // sheet's own dismiss and the Cancel button both send FormDismissed.
    AppFormSheet(
        title = if (form.isEditing) "Edit charge item" else "New charge item",
        subtitle = "Offered when adding a charge to a student",
        isSubmitting = form.isSubmitting,
        submitError = form.error,
        onDismiss = { onIntent(ChargeItemsIntent.FormDismissed) },
        actions = { wide ->
            AppFormSheetActions(
                isExpanded = wide,
                submitText = if (form.isEditing) "Save" else "Add item",
                onSubmit = { onIntent(ChargeItemsIntent.FormSubmit) },
                isSubmitting = form.isSubmitting,
                cancelText = if (wide) "Cancel" else null,
                onCancel = { onIntent(ChargeItemsIntent.FormDismissed) },
            )
        },
    ) {
        // The fields are controlled. Each shows the value from form, and a keystroke only appears
        // once the view model writes the new value back into state.
        AppTextField(
            value = form.name,
            onValueChange = { onIntent(ChargeItemsIntent.NameChanged(it)) },
            label = "Name",
            placeholder = "e.g. Uniform",
        )
        // The amount is kept as the raw typed string. The Decimal keyboard limits input only
        // loosely, and no parsing happens in this file.
        AppTextField(
            value = form.amount,
            onValueChange = { onIntent(ChargeItemsIntent.AmountChanged(it)) },
            label = "Default amount (optional)",
            placeholder = "e.g. 800",
            keyboardType = KeyboardType.Decimal,
            helpText = "Leave blank to type the amount each time.",
        )
        // Toggling the switch sends ActiveChanged. The checked state comes back from form.active,
        // just like the text fields.
        AppSwitchRow(
            title = "Active",
            subtitle = "Inactive items stay for history but drop off the picker.",
            checked = form.active,
            onCheckedChange = { onIntent(ChargeItemsIntent.ActiveChanged(it)) },
        )
    }
}

/**
 * Shown only after a successful load that returned no items.
 */
@Composable
private fun EmptyState() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = "No charge items yet",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "Add items like Uniform, Books or ID Card — you can then charge any student for them at the counter.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The sample covers both row variants: ID Card is inactive and gets the tag, and Diary has a null
 * default amount and shows the fallback text.
 */
internal fun sampleState() = ChargeItemsState(
    isLoading = false,
    items = listOf(
        ChargeItem(1, "Uniform", "800.00", true, 0),
        ChargeItem(2, "Books", "1200.00", true, 1),
        ChargeItem(3, "ID Card", "50.00", false, 2),
        ChargeItem(4, "Diary", null, true, 3),
    ),
)

@Preview(widthDp = 400, heightDp = 800)
@Composable fun ChargeItemsPreview() {
    // The no-op lambdas mean taps in the preview change nothing.
    AppTheme(darkTheme = false) { ChargeItemsContent(sampleState(), {}, {}) }
}

@Preview(widthDp = 400, heightDp = 800)
@Composable fun ChargeItemsDialogPreview() {
    AppTheme(darkTheme = true) {
        // Adding a default ChargeItemForm to the sample state makes the sheet draw over the list,
        // shown here in dark theme.
        ChargeItemsContent(
            state = sampleState().copy(form = ChargeItemForm()),
            onIntent = {},
            onBack = {},
        )
    }
}
