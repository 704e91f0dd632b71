/*
 * Draws one homework entry as a padded column: a subject row with an optional due chip, the text,
 * a photo strip, an optional note that the photos were removed, and a dot-joined meta line. It
 * also provides the inset rule placed between such entries.
 */
package online.renlenex.app.feature.homework

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.PhotoStrip

/**
 * One homework entry in a list: subject and due chip, the text, its photos, and a line of
 * [meta] (who set it, edited). [onColumnClick], when given, makes the whole entry tappable.
 */
@Composable
fun HomeworkItem(
    subject: String,
    text: String,
    dueChip: String?,
    attachments: List<String>,
    meta: List<String>,
    onOpenAttachment: (Int) -> Unit,
    onColumnClick: (() -> Unit)? = null,
    attachmentsRemoved: Boolean = false,
) {
    val scheme = MaterialTheme.colorScheme
    // The clickable modifier comes before the padding, so the whole padded entry takes the tap.
    // With no onColumnClick, the empty Modifier leaves the entry inert and adds no click
    // indication.
    Column(
        Modifier.fillMaxWidth()
            .then(if (onColumnClick != null) Modifier.clickable(onClick = onColumnClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the subject all the width the chip leaves, so the chip sits at the
            // row's end and a long subject wraps instead of pushing the chip off the row.
            Text(subject, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
            dueChip?.let { AppGreyTag(it) }
        }
        Text(text, style = MaterialTheme.typography.bodyMedium)
        PhotoStrip(attachments, onOpenAttachment)
        // The removed-photos note depends only on the flag, so it can show together with a
        // non-empty photo strip.
        if (attachmentsRemoved) {
            Text("The photos were removed.", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
        if (meta.isNotEmpty()) {
            // For example, meta ["Set by A", "edited"] reads "Set by A · edited". An empty list
            // adds no line at all, so the column's 6dp spacing leaves no blank gap at the bottom.
            Text(meta.joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
    }
}

/** The thin rule between rows of a card. */
@Composable
fun RowDivider() {
    // The 16dp inset matches HomeworkItem's horizontal padding, so the rule lines up with the
    // entry text rather than running edge to edge.
    HorizontalDivider(Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.outlineVariant)
}
