package online.renlenex.app.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.CopyStatus
import online.renlenex.app.domain.model.LibraryCopy
import online.renlenex.app.ui.component.dismissKeyboardOnTap

/** Label of the button in [BookPanel] that removes the title, drawn in the error colour. */
@Composable
private fun RowScope.RemoveTitleLabel(scheme: ColorScheme) {
    Text("Remove title", color = scheme.error)
}

/**
 * Items of a copy's overflow menu: a written-off copy can be restored,
 * any other copy can be written off as damaged, lost or withdrawn.
 * Each item closes the menu before sending its intent.
 */
@Composable
private fun ColumnScope.CopyMenuItems(
    copy: LibraryCopy,
    onIntent: (LibraryCatalogueIntent) -> Unit,
    menu: MutableState<Boolean>,
) {
    // Only written-off copies get the restore item. Every other copy gets the three write-off
    // items, so one menu never offers both.
    if (copy.status.writtenOff) {
        DropdownMenuItem(
            text = { Text("Restore to circulation") },
            onClick = {
                menu.value = false
                onIntent(LibraryCatalogueIntent.Restore(copy.id))
            },
        )
    } else {
        // The list order is the order of the menu items. Each label is lowercased to finish the
        // sentence, and the chosen status travels with the WriteOff intent.
        listOf(CopyStatus.DAMAGED, CopyStatus.LOST, CopyStatus.WITHDRAWN).forEach { s ->
            DropdownMenuItem(
                text = { Text("Write off as " + s.label.lowercase()) },
                onClick = {
                    menu.value = false
                    onIntent(LibraryCatalogueIntent.WriteOff(copy.id, s))
                },
            )
        }
    }
}

/** Scrollable content of the add-book bottom sheet. */
@Composable
private fun AddBookSheetContent(
    draft: AddBookDraft,
    nextAccession: Long?,
    onIntent: (LibraryCatalogueIntent) -> Unit,
) {
    // The padding comes after verticalScroll, so it sits inside the scrolled content. The bottom
    // 20dp scrolls into view with the last field instead of staying fixed.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .dismissKeyboardOnTap()
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AddBookForm(draft, nextAccession, onIntent)
    }
}

// Field change handlers of the add-book form; each input is cut to the field's maximum length.

private fun onTitleChange(onIntent: (LibraryCatalogueIntent) -> Unit, draft: AddBookDraft): (String) -> Unit = { it ->
    edit(onIntent, draft) { copy(title = it.take(300)) }
}

/**
 * Text past the limit is dropped, not refused. A 250-character paste keeps its first 200
 * characters, so the draft never holds a longer author.
 */
private fun onAuthorChange(onIntent: (LibraryCatalogueIntent) -> Unit, draft: AddBookDraft): (String) -> Unit = { it ->
    edit(onIntent, draft) { copy(author = it.take(200)) }
}

private fun onPublisherChange(onIntent: (LibraryCatalogueIntent) -> Unit, draft: AddBookDraft): (String) -> Unit = { it ->
    edit(onIntent, draft) { copy(publisher = it.take(100)) }
}

private fun onIsbnChange(onIntent: (LibraryCatalogueIntent) -> Unit, draft: AddBookDraft): (String) -> Unit = { it ->
    edit(onIntent, draft) { copy(isbn = it.take(40)) }
}

private fun onYearChange(onIntent: (LibraryCatalogueIntent) -> Unit, draft: AddBookDraft): (String) -> Unit = { it ->
    edit(onIntent, draft) { copy(year = it.take(20)) }
}
