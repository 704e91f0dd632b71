package online.renlenex.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppTextField

@Composable
fun ColumnScope.AddBookForm(
    draft: AddBookDraft,
    nextAccession: Long?,
    onIntent: (LibraryCatalogueIntent) -> Unit,
) {
    // Applies block to the current draft and sends the result.
    fun edit(block: (AddBookDraft) -> AddBookDraft) {
        onIntent(LibraryCatalogueIntent.AddEdited(block(draft)))
    }

    Text("Add a title", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
    AppTextField(value = draft.title, onValueChange = { edit { d -> d.copy(title = it) } }, label = "Title")
    AppTextField(value = draft.author, onValueChange = { edit { d -> d.copy(author = it) } }, label = "Author (optional)")
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        AppTextField(value = draft.subject, onValueChange = { edit { d -> d.copy(subject = it) } }, label = "Subject (optional)", modifier = Modifier.weight(1f))
        AppTextField(value = draft.shelf, onValueChange = { edit { d -> d.copy(shelf = it) } }, label = "Shelf (optional)", modifier = Modifier.weight(1f))
    }
    AppTextField(value = draft.isbn, onValueChange = { edit { d -> d.copy(isbn = it) } }, label = "ISBN (optional)")
    // Copies stepper and price in one row.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Copies", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled at 1, so this stepper never takes copies below one. The plus button has
                // no upper limit.
                AppButton(text = "\u2212", onClick = { edit { it.copy(copies = it.copies - 1) } }, variant = AppButtonVariant.Secondary, enabled = draft.copies > 1, fullWidth = false, compact = true)
                Text(draft.copies.toString(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                AppButton(text = "+", onClick = { edit { it.copy(copies = it.copies + 1) } }, variant = AppButtonVariant.Secondary, fullWidth = false, compact = true)
            }
        }
        // Price stays raw text. The decimal keyboard only changes the keys offered and does not
        // filter what is typed.
        AppTextField(value = draft.price, onValueChange = { edit { d -> d.copy(price = it) } }, label = "Price each (optional)", modifier = Modifier.weight(1f), keyboardType = KeyboardType.Decimal)
    }
    // Without a known next number, the accession preview is left out entirely.
    if (nextAccession != null) {
        // Previews consecutive numbers from nextAccession. For example, nextAccession 120 with 3
        // copies gives 120, 121, 122. The stickers may still differ if some of these numbers are
        // already taken.
        val numbers = (0 until draft.copies).map { nextAccession + it }
        // Up to four numbers are listed in full. Five or more collapse to a range, so 6 copies
        // from 120 read "120 to 125".
        val shown = if (numbers.size <= 4) numbers.joinToString() else "${numbers.first()} to ${numbers.last()}"
        Text(
            "These copies will be Acc. $shown. Write them on the stickers; any number already used is skipped.",
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(12.dp))
                .padding(12.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
    draft.error?.let { AppBanner(message = it, type = AppBannerType.Error) }
    // The label follows the copies count and uses "copy" only when exactly one.
    AppButton(
        text = "Add title and ${draft.copies} ${if (draft.copies == 1) "copy" else "copies"}",
        onClick = { onIntent(LibraryCatalogueIntent.SaveAdd) },
        loading = draft.saving,
    )
}
