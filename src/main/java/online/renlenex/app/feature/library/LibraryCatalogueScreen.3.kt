package online.renlenex.app.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.LibraryBook
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppChip
import online.renlenex.app.ui.component.AppChipTone
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.TextButtonV2
import online.renlenex.app.ui.component.AppTextField

// Details of the selected book with its copies and the add/delete actions;
// a shimmer placeholder while the book is not loaded yet.
@Composable
fun androidx.compose.foundation.layout.ColumnScope.BookPanel(
  state: LibraryCatalogueState,
  onIntent: (LibraryCatalogueIntent) -> Unit,
) {
  val book: LibraryBook? = state.book
  // Until the book loads, only the shimmer shows and the function returns, so the counts and the
  // add/delete actions never render for a null book.
  if (book == null) {
    Box(Modifier.fillMaxWidth().padding(16.dp)) { AppRowsShimmer(count = 3) }
    return
  }
  val scheme = MaterialTheme.colorScheme

  Text(book.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
  // listOfNotNull drops missing fields, so no empty " · " separators appear. If every field is
  // null, this line is empty.
  Text(
    listOfNotNull(
        book.author,
        book.publisher,
        book.isbn?.let { "ISBN $it" },
        book.subject,
        book.shelf?.let { "Shelf $it" },
      ).joinToString(" · "),
    style = MaterialTheme.typography.bodySmall,
    color = scheme.onSurfaceVariant,
  )
  Spacer(Modifier.height(12.dp))
  // The shelf count is out of held copies, not all copies. The write-off suffix shows only when
  // copies outnumber held: 5 copies, 4 held and 3 available reads "3 of 4 on the shelf · 1 written
  // off".
  Text(
    "${book.available} of ${book.held.size} on the shelf" +
      if (book.copies.size > book.held.size) {
        " · ${book.copies.size - book.held.size} written off"
      } else {
        ""
      },
    style = MaterialTheme.typography.labelLarge,
    fontWeight = FontWeight.SemiBold,
  )
  Spacer(Modifier.height(8.dp))
  AppPanelCardV2(Modifier.fillMaxWidth()) { bookPanelCardContent(book, scheme, state, onIntent, this) }
  Spacer(Modifier.height(12.dp))

  // A non-null addCopies means the add form is open. It holds the raw typed text, which goes out
  // unparsed through AddCopiesChanged.
  val adding = state.addCopies
  if (adding != null) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      AppTextField(
        value = adding,
        onValueChange = { value -> bookPanelCopiesChanged(onIntent, value) },
        modifier = Modifier.weight(1f),
        label = "How many copies",
        keyboardType = KeyboardType.Number,
      )
      AppButton(
        text = "Add",
        onClick = { onIntent(LibraryCatalogueIntent.ConfirmAddCopies) },
        modifier = Modifier.padding(top = 26.dp),
        loading = state.busy,
        fullWidth = false,
      )
    }
    TextButtonV2(onClick = { onIntent(LibraryCatalogueIntent.CloseAddCopies) }) { Text("Cancel") }
  } else {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
      AppButton(
        text = "Add copies",
        onClick = { onIntent(LibraryCatalogueIntent.OpenAddCopies) },
        variant = AppButtonVariant.Secondary,
        fullWidth = false,
        compact = true,
      )
      // The weighted spacer pushes the delete action to the far end of the row.
      Spacer(Modifier.weight(1f))
      TextButtonV2(onClick = { onIntent(LibraryCatalogueIntent.AskDelete) }) { bookPanelDeleteContent(scheme, this) }
    }
  }
}

@Composable
private fun bookPanelCardContent(
  book: LibraryBook,
  scheme: ColorScheme,
  state: LibraryCatalogueState,
  onIntent: (LibraryCatalogueIntent) -> Unit,
  scope: ColumnScope,
) {
  with(scope) {
    // A held copy shows its holder when checkedOutTo finds one, and otherwise falls back to the
    // copy's condition name. Tapping a held copy sends AskCopy.
    book.held.forEach { copy ->
      val holder = book.checkedOutTo(copy.id)
      scope.BookItem(
        leading = {
          Surface(Modifier.size(32.dp), shape = CircleShape, color = scheme.primarySoft) {
            Text(
              copy.code,
              Modifier.wrapContentSize(Alignment.Center),
              style = MaterialTheme.typography.labelSmall,
              fontWeight = FontWeight.Bold,
              color = scheme.primary,
            )
          }
        },
        title = copy.code,
        subtitle = holder?.let { "Out to ${it.studentName}" } ?: copy.condition.name,
        trailing = {
          if (holder != null) {
            AppChip(
              "Overdue",
              tone = if (holder.isOverdue) AppChipTone.Warning else AppChipTone.Success,
              selected = true,
            )
          } else {
            Text(
              "Shelf",
              style = MaterialTheme.typography.labelMedium,
              fontWeight = FontWeight.SemiBold,
              color = scheme.success,
            )
          }
        },
        onClick = { onIntent(LibraryCatalogueIntent.AskCopy(copy)) },
      )
    }
    // Written-off copies get no onClick, so they appear in the list but cannot be tapped.
    book.writtenOff.forEach { copy ->
      scope.BookItem(
        leading = {
          Surface(Modifier.size(32.dp), shape = CircleShape, color = scheme.errorSoft) {
            Text(
              copy.code,
              Modifier.wrapContentSize(Alignment.Center),
              style = MaterialTheme.typography.labelSmall,
              color = scheme.error,
            )
          }
        },
        title = copy.code,
        subtitle = "Written off",
        trailing =
          (@Composable {
            Text(
              "Retired",
              style = MaterialTheme.typography.labelMedium,
              color = scheme.onSurfaceVariant,
            )
          }),
      )
    }
    // The placeholder depends on book.copies, not on held or writtenOff, so it shows only when the
    // book has no copies at all.
    if (book.copies.isEmpty()) {
      Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(
          "No copies yet",
          style = MaterialTheme.typography.bodyMedium,
          color = scheme.onSurfaceVariant,
        )
      }
    }
  }
}

@Composable
private fun bookPanelDeleteContent(scheme: ColorScheme, scope: RowScope) {
  with(scope) {
    Text("Delete title", color = scheme.error)
  }
}

private fun bookPanelCopiesChanged(onIntent: (LibraryCatalogueIntent) -> Unit, value: String) =
  onIntent(LibraryCatalogueIntent.AddCopiesChanged(value))
