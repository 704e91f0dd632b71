package online.renlenex.app.feature.library

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.ui.component.AlertDialogV2
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun LibraryCatalogueScreen(
    onBack: () -> Unit,
    viewModel: LibraryCatalogueViewModel = koinViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // One-shot effects from the view model are shown as snackbars.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the snackbar is dismissed, so the next effect is not
        // collected until the current one has been shown.
        viewModel.effects.collect { effect ->
            snackbarHostState.showSnackbar(effect.message)
        }
    }
    LibraryCatalogueContent(
        state = state,
        snackbar = snackbarHostState,
        onBack = onBack,
        onIntent = viewModel::onIntent,
    )
}

@Composable
fun LibraryCatalogueContent(
    state: LibraryCatalogueState,
    onBack: () -> Unit,
    snackbar: SnackbarHostState,
    onIntent: (LibraryCatalogueIntent) -> Unit,
) {
    // BoxWithConstraints supplies maxHeight so the body can size itself against the screen's
    // available height.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        LibraryCatalogueBody(
            state = state,
            onIntent = onIntent,
            onBack = onBack,
            snackbarHostState = snackbar,
            maxHeight = maxHeight,
        )
    }

    // The sheet stays up while state.add holds a draft; clearing it dismisses the sheet.
    state.add?.let { draft ->
        AddBookSheet(draft = draft, nextAccession = state.nextAccession, onIntent = onIntent)
    }

    if (state.confirmDelete) {
        // The dialog stays up until the view model clears confirmDelete, including after
        // CancelDelete.
        AlertDialogV2(
            onDismissRequest = { onIntent(LibraryCatalogueIntent.CancelDelete) },
            confirmButton = { ConfirmDeleteButton(onIntent = onIntent) },
            dismissButton = { DismissDeleteButton(onIntent = onIntent) },
            title = { DeleteDialogTitle(title = state.book?.title.orEmpty()) },
            text = { Text("This cannot be undone.") },
        )
    }
}
