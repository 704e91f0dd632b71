package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.domain.model.StoreVariant
import online.renlenex.app.ui.component.AlertDialogV2
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The view model key includes itemId, so each item gets its own view model instance rather than
 * reusing the one built for another id.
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
    val s by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    var editOpen by remember { mutableStateOf(false) }
    // Null keeps the receive sheet closed; any non-null id opens it.
    var receiveFor by remember { mutableStateOf<Long?>(null) } // variantId to receive against
    var countFor by remember { mutableStateOf<StoreVariant?>(null) }
    var deleteOpen by remember { mutableStateOf(false) }

    // Collect one-off effects from the view model.
    LaunchedEffect(Unit) {
        // Effects are handled one at a time: showSnackbar suspends until the message is dismissed,
        // so a later NavigateBack waits behind it.
        viewModel.effects.collect {
            when (it) {
                is StoreItemEffect.ShowMessage -> snackbar.showSnackbar(it.message)
                is StoreItemEffect.NavigateBack -> onBack()
            }
        }
    }

    RefreshOnRequest { viewModel.reload() }

    // Sheet callbacks are not suspending, so the snackbar is launched in the composition scope,
    // which is cancelled when this screen leaves composition.
    val done: (String) -> Unit = { msg -> scope.launch { snackbar.showSnackbar(msg) } }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        StoreItemContent(
            state = s,
            onBack = onBack,
            onEdit = { editOpen = true },
            onReceive = { receiveFor = it },
            onCount = { countFor = it },
            onDelete = { deleteOpen = true },
            onRefresh = { viewModel.onIntent(StoreItemIntent.Refresh) },
        )
        // Bottom safe-drawing insets keep snackbars above the system navigation bar.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter).windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)))
    }

    // Edit sheet — pre-filled. Only built once the item is loaded.
    val item = s.item
    // While the item is unloaded the sheet stays hidden, but editOpen keeps its value.
    if (editOpen && item != null) {
        StoreItemFormSheet(
            initial = item,
            categories = s.categories,
            onDismiss = { editOpen = false },
            onDone = { done(it); editOpen = false },
        )
    }

    // Receive stock sheet, seeded with the variant only when its id is positive.
    receiveFor?.let {
        // An id of zero or less opens the sheet with no preselected variant.
        StoreReceiveSheet(
            seedVariantId = it.takeIf { v -> v > 0 },
            onDismiss = { receiveFor = null },
            onDone = { done(it); receiveFor = null },
        )
    }

    // Opname (stock count) sheet for a single variant.
    countFor?.let { v ->
        val base = item?.name.orEmpty()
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
        // Confirming only closes the dialog; leaving the screen is left to the NavigateBack
        // effect, not this click.
        AlertDialogV2(
            onDismissRequest = { deleteOpen = false },
            confirmButton = {
                TextButton(onClick = { viewModel.delete(); deleteOpen = false }) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { deleteOpen = false }) { Text("Cancel") }
            },
            title = { Text("Delete the item “${item.name}”?") },
            text = { Text("This can't be undone. Any digital product and sold account for it will be removed (orphaned order history keeps only a read-only snapshot).") },
        )
    }
}
