package online.renlenex.app.feature.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.collections.listOfNotNull
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.LibraryCopy
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.StatusChipV2

// A single copy row: its accession line, a summary of who holds it or how it was
// written off, a status chip and, for copies not on loan, a menu of actions.
@Composable
private fun CopyRow(
    copy: LibraryCopy,
    busy: Boolean,
    onIntent: (LibraryCatalogueIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val ext = MaterialTheme.extendedColors
    // Open state belongs to this row; each item closes the menu before sending its intent.
    var menu by remember { mutableStateOf(false) }
    val loan = copy.loan

    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 14.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Acc. ${copy.accessionNo}", style = androidx.compose.material3.MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
            val detail = when {
                // A null borrower detail is dropped, so the line can have two or three parts
                // joined by " · ".
                loan != null -> listOfNotNull(
                    "With ${loan.borrower.name}", loan.borrower.detail, "due ${dayLabel(loan.dueOn)}",
                ).joinToString(" · ")
                // With no write-off date the trailing space is trimmed, leaving "Written off"; a
                // null reason is dropped, so no stray separator appears.
                copy.status.writtenOff -> listOfNotNull("Written off ${copy.writtenOffOn?.let { isoToDisplayDate(it) } ?: ""}".trim(), copy.writeOffReason).joinToString(" · ")
                else -> copy.price?.let { formatInrFull(it) }
            }
            // Detail is null only for a copy not on loan and not written off that has no price,
            // and then no second line is shown.
            if (detail != null) Text(detail, style = androidx.compose.material3.MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
        when {
            // The late check must come before the plain loan branch, since `when` takes the first
            // match and every late loan is also a loan.
            loan != null && loan.isLate() -> StatusChipV2(lateLabel(loan), ext.tints.amber.onColorContainer)
            loan != null -> StatusChipV2("On loan", scheme.primary)
            copy.status.writtenOff -> StatusChipV2(copy.status.label, scheme.outline)
            else -> StatusChipV2("On the shelf", ext.tints.teal.onColorContainer)
        }
        // Copies on loan get no actions menu.
        if (loan == null) {
            Box {
                IconButton(onClick = { menu = true }, enabled = !busy) { Icon(Icons.Filled.MoreVert, "Actions") }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // Any status other than active, not only written-off ones, offers Reactivate
                    // here.
                    if (!copy.status.writtenOff) {
                        DropdownMenuItem(
                            text = { Text("Write off") },
                            leadingIcon = { Icon(imageVector = Icons.Filled.TaskAlt, contentDescription = null) },
                            onClick = { menu = false; onIntent(LibraryCatalogueIntent.RequestWriteOff(copy)) },
                        )
                    } else {
                        DropdownMenuItem(
                            text = { Text("Reactivate") },
                            leadingIcon = { Icon(imageVector = Icons.Filled.TaskAlt, contentDescription = null) },
                            onClick = { menu = false; onIntent(LibraryCatalogueIntent.Reactivate(copy)) },
                        )
                    }
                    DropdownMenuItem(
                        text = { Text("Delete copy", color = scheme.error) },
                        leadingIcon = { Icon(Icons.Filled.Delete, contentDescription = null, tint = scheme.error) },
                        onClick = { menu = false; onIntent(LibraryCatalogueIntent.RequestDelete(copy)) },
                    )
                }
            }
        } else {
            // Keeps the chip off the row's end where the menu button would sit.
            Spacer(Modifier.width(12.dp))
        }
    }
}
