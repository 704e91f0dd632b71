package online.renlenex.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.LibraryBookSummary
import online.renlenex.app.generated.resources.*
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.ModalBottomSheetV2
import org.jetbrains.compose.resources.stringResource

@Composable
private fun BookRow(book: LibraryBookSummary, selected: Boolean, onClick: () -> Unit) {
  val colors = MaterialTheme.colorScheme
  Row(
    modifier =
      Modifier.fillMaxWidth()
        .background(if (selected) MaterialTheme.extendedColors.tints.navy.colorContainer else colors.background.copy(alpha = 0f))
        .clickable(onClick = onClick)
        .padding(horizontal = 16.dp, vertical = 12.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(10.dp),
  ) {
    // The weight makes the text column take the leftover width, which pushes the count and the
    // arrow to the end of the row.
    Column(modifier = Modifier.weight(1f)) {
      Text(
        book.title,
        style = MaterialTheme.typography.bodyLarge,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
      )
      // Only nulls are dropped here, not blank strings. The dash shows when author, subject and
      // shelf are all null.
      val sub =
        listOfNotNull(book.author, book.subject, book.shelf).joinToString(" · ").ifEmpty { "—" }
      Text(
        sub,
        style = MaterialTheme.typography.bodySmall,
        color = colors.onSurfaceVariant,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
      )
    }
    // The count turns amber when no copies are available.
    Text(
      "${book.available} of ${book.copies}",
      fontWeight = FontWeight.SemiBold,
      style = MaterialTheme.typography.bodyMedium,
      color = if (book.available == 0) MaterialTheme.extendedColors.tints.amber.onColorContainer else colors.onSurface,
    )
    Icon(
      Icons.AutoMirrored.Outlined.KeyboardArrowRight,
      contentDescription = null,
      tint = colors.onSurfaceVariant,
    )
  }
}

@Composable
private fun BookSheet(state: LibraryCatalogueState, onIntent: (LibraryCatalogueIntent) -> Unit) {
  // The sheet opens straight to full height instead of stopping at a partial height first.
  val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
  // Swiping the sheet away sends the same CloseBook intent as the Close button.
  ModalBottomSheetV2(
    onDismissRequest = { onIntent(LibraryCatalogueIntent.CloseBook) },
    sheetState = sheetState,
  ) {
    val book = state.selectedBook
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp)) {
      // Until a book is selected, only the loading text is shown. The return skips the buttons, so
      // RequestBook can never be sent without a book id.
      if (book == null) {
        Text(
          stringResource(Res.string.library_loading),
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        return@Column
      }
      Text(
        book.title,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.ExtraBold,
      )
      // Blank parts are dropped and the separator goes in only when both parts are present. For
      // example, "A12" and "7731" give "A12 · 7731", while "A12" and " " give "A12". When the
      // result is empty, the line is not shown.
      val id =
        buildString {
          book.signature?.takeIf { it.isNotBlank() }?.let { append(it) }
          book.accessionNumber?.takeIf { it.isNotBlank() }?.let {
            if (isNotEmpty()) append(" · ")
            append(it)
          }
        }
      if (id.isNotEmpty()) {
        Text(
          id,
          style = MaterialTheme.typography.labelSmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          modifier = Modifier.padding(vertical = 2.dp),
        )
      }
      if (book.author != null) {
        Text(
          book.author,
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          modifier = Modifier.padding(vertical = 2.dp),
        )
      }

      // The order of the add calls is the order of the rows. Only null values are skipped, so a
      // blank field still shows a row with an empty value.
      val facts =
        Facts().apply {
          book.callNumber?.let { add(Res.string.library_call, it) }
          book.signature?.let { add(Res.string.library_signature, it) }
          book.accessionNumber?.let { add(Res.string.library_accession, it) }
          book.subject?.let { add(Res.string.library_subject, it) }
          book.dewey?.let { add(Res.string.library_dewey, it) }
          book.isbn?.let { add(Res.string.library_isbn, it) }
          book.publisher?.let { add(Res.string.library_publisher, it) }
          book.yearPublished?.let { add(Res.string.library_year, it.toString()) }
          book.pages?.let { add(Res.string.library_pages, it.toString()) }
          book.edition?.let { add(Res.string.library_edition, it) }
          book.volume?.let { add(Res.string.library_volume, it) }
          book.shelf?.let { add(Res.string.library_shelf, it) }
          book.bookNumber?.let { add(Res.string.library_book_no, it) }
          book.condition?.let { add(Res.string.library_condition, it) }
          book.price?.let { add(Res.string.library_price, it) }
          book.vendor?.let { add(Res.string.library_vendor, it) }
          // This row is always added, even when both counts are zero, so the details section
          // always has at least this row and its header.
          add(Res.string.library_copies, "${book.available} / ${book.copies}")
          book.acquiredAt?.let { add(Res.string.library_acquired, it) }
          book.borrowedAt?.let { add(Res.string.library_borrowed, it) }
          book.dueAt?.let { add(Res.string.library_due, it) }
        }
      if (facts.values.isNotEmpty()) {
        Spacer(Modifier.height(14.dp))
        Text(
          stringResource(Res.string.library_facts),
          style = MaterialTheme.typography.labelSmall,
          fontWeight = FontWeight.Bold,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        facts
          .values
          .forEach { (label, value) ->
            Row(
              modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
              horizontalArrangement = Arrangement.SpaceBetween,
            ) {
              Text(
                label,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
              )
              Text(
                value,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
              )
            }
          }
      }

      // Unlike the facts rows, notes drop blank strings as well as nulls. They are shown in this
      // order.
      val notes = listOf(
        book.conditionNote,
        book.careNote,
        book.issueNote,
        book.keywords,
        book.tableOfContents,
      ).filterNotNull().filter { it.isNotBlank() }
      if (notes.isNotEmpty()) {
        Spacer(Modifier.height(12.dp))
        notes.forEach {
          Text(
            it,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(vertical = 2.dp),
          )
        }
      }

      Spacer(Modifier.height(16.dp))
      Button(onClick = { onIntent(LibraryCatalogueIntent.RequestBook(book.id)) }, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(Res.string.library_request))
      }
      OutlinedButton(
        onClick = { onIntent(LibraryCatalogueIntent.CloseBook) },
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
      ) {
        Text(stringResource(Res.string.library_close))
      }
      Spacer(Modifier.height(8.dp))
    }
  }
}

/** Collects the label/value rows shown in the book's details. */
private class Facts {
  val values = mutableListOf<Pair<String, String>>()

  @Composable
  fun add(labelRes: org.jetbrains.compose.resources.StringResource, value: String) {
    // stringResource can only be called during composition, so add is @Composable and the list is
    // filled while BookSheet composes. Facts is not remembered, so a new list is built on every
    // recomposition.
    values.add(stringResource(labelRes) to value)
  }
}
