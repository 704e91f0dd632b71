package online.renlenex.app.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.isWideContent
import online.renlenex.app.domain.model.LibraryBook
import online.renlenex.app.ui.component.TextButtonV2
import online.renlenex.app.ui.component.dismissKeyboardOnTap

@Composable
private fun BoxWithConstraintsScope.LibraryCatalogueContentBody(
    state: LibraryCatalogueState,
    onIntent: (LibraryCatalogueIntent) -> Unit,
    onBack: () -> Unit,
    snackbar: SnackbarHostState,
) {
    // Width comes from the enclosing box constraints, so the layout follows the space given to
    // this screen and can change on resize.
    val wide = isWideContent(maxWidth)

    Scaffold(
        topBar = { LibraryTopBar(onBack, onIntent) },
        snackbarHost = { LibrarySnackbarHost(snackbar) },
    ) { padding ->
        LibraryContent(wide, state, onIntent, padding)
    }

    // On compact widths the book detail opens as a bottom sheet.
    if (!wide && state.selectedId != null) {
        // Drawn after the Scaffold inside the same constraints box, so the sheet stacks on top of
        // the list.
        BookSheet(state, onIntent)
    }
}

@Composable
private fun ConfirmDeleteButton(onIntent: (LibraryCatalogueIntent) -> Unit) {
    TextButtonV2(
        onClick = { onIntent(LibraryCatalogueIntent.ConfirmDelete) },
    ) {
        Text("Remove")
    }
}

@Composable
private fun CancelDeleteButton(onIntent: (LibraryCatalogueIntent) -> Unit) {
    TextButtonV2(
        onClick = { onIntent(LibraryCatalogueIntent.CancelDelete) },
    ) {
        Text("Cancel")
    }
}

@Composable
private fun DeleteDialogTitle(title: String) {
    // The title sits inside curly quotes.
    Text("Remove \u201c$title\u201d?")
}

@Composable
private fun ColumnScope.BookSheetContent(state: LibraryCatalogueState, onIntent: (LibraryCatalogueIntent) -> Unit) {
    // Padding comes after verticalScroll, so it scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .dismissKeyboardOnTap()
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BookPanel(state, onIntent)
    }
}

@Composable
private fun ColumnScope.BookPanelCopies(
    book: LibraryBook,
    scheme: androidx.compose.material3.ColorScheme,
    state: LibraryCatalogueState,
    onIntent: (LibraryCatalogueIntent) -> Unit
) {
    // Dividers go only between copies, never above the first; an empty copies list draws nothing.
    book.copies.forEachIndexed { i, c ->
        if (i > 0) HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.5f))
        CopyRow(c, state.busy, onIntent)
    }
}

/**
 * The count stays the raw text as typed; parsing and validation happen where the intent is
 * handled.
 */
private fun addCopiesIntent(onIntent: (LibraryCatalogueIntent) -> Unit, count: String) {
    onIntent(LibraryCatalogueIntent.AddCopiesCount(count))
}
