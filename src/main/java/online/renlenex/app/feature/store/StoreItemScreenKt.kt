package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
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

@Composable
private fun RowScope.StoreItemEditAction(item: StoreItem?, onEdit: () -> Unit) {
    // Shows nothing while the item is null; the RowScope receiver means this must be called inside
    // a Row.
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
    Text("Remove ${item.name}?")
}

@Composable
private fun DismissConfirmButton(confirmDelete: MutableState<Boolean>) {
    // Only closes the prompt; no intent reaches the view model.
    TextButtonV2(onClick = { confirmDelete.setConfirmDelete(false) }) { Text("Stay") }
}

@Composable
private fun DeleteConfirmButton(viewModel: StoreItemViewModel, confirmDelete: MutableState<Boolean>) {
    // Clears the prompt before sending Delete, so the dialog closes however the view model handles
    // the intent.
    TextButtonV2(
        onClick = { confirmDelete.setConfirmDelete(false); viewModel.onIntent(StoreItemIntent.Delete) },
    ) { Text("Delete") }
}

private fun MutableState<Boolean>.setConfirmDelete(value: Boolean) { this.value = value }

/**
 * Passing null ends receiving; closeReceiving does this before forwarding its result.
 */
private fun MutableState<Long?>.setReceiving(value: Long?) { this.value = value }

private fun MutableState<StoreVariant?>.setCounting(value: StoreVariant?) { this.value = value }
