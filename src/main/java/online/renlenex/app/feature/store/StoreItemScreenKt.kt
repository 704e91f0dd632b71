/*
 * Renders the detail screen for one store item, along with small helpers for dialog and sheet
 * state. StoreItemContent picks one of three states: a loading shimmer, an error banner with a
 * retry button, or the loaded item laid out in one or two columns, and it passes every user action
 * out through its callbacks. closeReceiving and closeCounting wrap a result callback so that the
 * matching MutableState is reset to null before the result is forwarded. The delete-confirmation
 * buttons clear the shared confirm flag, and the delete button then sends StoreItemIntent.Delete
 * to StoreItemViewModel.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreVariant
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.SectionBody
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.TextButtonV2

// Clears the receiving target before passing the result on.
private fun closeReceiving(receiving: MutableState<Long?>, done: (String) -> Unit): (String) -> Unit = {
    receiving.setReceiving(null)
    done(it)
}

// Clears the counted variant before passing the result on.
private fun closeCounting(counting: MutableState<StoreVariant?>, done: (String) -> Unit): (String) -> Unit = {
    counting.setCounting(null)
    done(it)
}

/**
 * Emits the compact secondary Edit button only when the item is non-null, so nothing appears while
 * loading or after a failure. The RowScope receiver means it can only be called inside a Row.
 */
@Composable
private fun RowScope.StoreItemEditAction(item: StoreItem?, onEdit: () -> Unit) {
    if (item != null) {
        AppButton(
            "Edit",
            onClick = onEdit,
            variant = AppButtonVariant.Secondary,
            fullWidth = false,
            compact = true,
        )
    }
}

@Composable
private fun ConfirmDeleteText(item: StoreItem) {
    // Puts the item name directly into the confirmation question.
    Text("Remove ${item.name}?")
}

@Composable
private fun DismissConfirmButton(confirmDelete: MutableState<Boolean>) {
    // Only closes the dialog by setting the flag to false; it sends no intent to the view model.
    TextButtonV2(onClick = { confirmDelete.setConfirmDelete(false) }) { Text("Stay") }
}

@Composable
private fun DeleteConfirmButton(viewModel: StoreItemViewModel, confirmDelete: MutableState<Boolean>) {
    // The flag is cleared before the intent is sent, so the dialog closes on the same click that
    // triggers StoreItemIntent.Delete.
    TextButtonV2(
        onClick = { confirmDelete.setConfirmDelete(false); viewModel.onIntent(StoreItemIntent.Delete) },
    ) { Text("Delete") }
}

/**
 * These named setters let the click lambdas and result wrappers in this file write each
 * MutableState in a single call.
 */
private fun MutableState<Boolean>.setConfirmDelete(value: Boolean) { this.value = value }

private fun MutableState<Long?>.setReceiving(value: Long?) { this.value = value }

private fun MutableState<StoreVariant?>.setCounting(value: StoreVariant?) { this.value = value }

@Composable
internal fun StoreItemContent(
    state: StoreItemState,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onReceive: (Long) -> Unit,
    onCount: (StoreVariant) -> Unit,
    onDelete: () -> Unit,
    onRetry: () -> Unit,
) {
    // A local val lets the later null checks smart-cast, so the else branch can pass item as
    // non-null to Hero, Actions and Sizes.
    val item = state.item
    Column(Modifier.fillMaxSize()) {
        // The title is empty until the item exists, and the edit icon appears only once it has
        // loaded.
        AppPageTopBar(item?.name ?: "", onBack) {
            if (item != null) {
                IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, contentDescription = "Edit") }
            }
        }
        // SectionBody supplies the wide flag that chooses between the single-column and two-column
        // layouts below.
        SectionBody(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) { wide ->
            when {
                // Loading is checked first, so five shimmer rows show even if an item from an
                // earlier load is still in state.
                state.loading -> AppRowsShimmer(5, false)
                // Reached when loading has finished with no item. The banner falls back to a
                // generic message when state.error is null.
                item == null -> {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        AppBanner(
                            message = state.error ?: "Couldn't load the item",
                            type = AppBannerType.Error,
                        )
                        AppButton(
                            label = "Retry",
                            variant = AppButtonVariant.Secondary,
                            onClick = onRetry,
                            fullWidth = false,
                        )
                    }
                }
                // Wide layouts put the movement register in a second column.
                else -> if (!wide) {
                    // In narrow layouts everything stacks in one column, with the register placed
                    // between the size list and the remove button.
                    Hero(item, state.canCost)
                    Actions(item, onReceive, onCount)
                    Sizes(item, onCount)
                    Register(state.movements)
                    AppButton(
                        label = "Remove item",
                        variant = AppButtonVariant.Text,
                        onClick = onDelete,
                        fullWidth = false,
                    )
                } else {
                    // IntrinsicSize.Max makes the row as tall as its taller column, which lets
                    // fillMaxHeight on the left column match the height of the register.
                    Row(
                        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Both columns use weight 1f, so they split the width equally after the
                        // 14dp gap. For example, a 600dp row gives each column 293dp.
                        Column(
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            Hero(item, state.canCost)
                            Actions(item, onReceive, onCount)
                            Sizes(item, onCount)
                            AppButton(
                                label = "Remove item",
                                variant = AppButtonVariant.Text,
                                onClick = onDelete,
                                fullWidth = false,
                            )
                        }
                        // The register column uses tighter 8dp spacing and is not stretched, so it
                        // keeps its own content height.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Register(state.movements)
                        }
                    }
                }
            }
        }
    }
}
