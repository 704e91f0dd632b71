/*
 * Shows a read-only card of one borrower's open library loans, with one row per loan and an
 * optional footer about overdue books. Each row has a book badge, the title, the due day and a tag
 * on the right. The tag comes from the loan's late state, so late rows and on-time rows use
 * different colours and text. The footer appears only when at least one loan is late, and it adds
 * a fine sentence only when a daily fine is set.
 */
package online.renlenex.app.feature.parent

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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.LibraryBorrowerLoans
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.feature.library.BookBadge
import online.renlenex.app.feature.library.dayLabel
import online.renlenex.app.feature.library.dueLabel
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.AppTag

/** A borrower's open library loans, read-only. */
@Composable
fun ParentLibraryCard(loans: LibraryBorrowerLoans, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    AppPanelCardV2(modifier.fillMaxWidth(), "Library books") {
        // If the open list is empty, no rows are drawn and the footer is skipped too, so the card
        // shows only its title.
        loans.open.forEachIndexed { i, loan ->
            if (i > 0) HorizontalDivider(color = scheme.surfaceVariant)
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                BookBadge()
                // The weight takes the width left over after the badge and tag, so a long title is
                // cut off at two lines rather than pushing the tag off the row.
                Column(Modifier.weight(1f)) {
                    Text(loan.title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Text("Due ${dayLabel(loan.dueOn)}", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                }
                // A late loan gets an amber tag with a plural-aware count, for example daysLate 1
                // gives "1 day late" and 3 gives "3 days late".
                if (loan.isLate) {
                    AppTag(
                        "${loan.daysLate} ${if (loan.daysLate == 1) "day" else "days"} late",
                        container = tints.amber.colorContainer, content = tints.amber.onColorContainer,
                    )
                } else {
                    // When dueLabel returns null, the row shows no tag at all.
                    dueLabel(loan)?.let { label ->
                        AppTag(label, container = tints.navy.colorContainer, content = tints.navy.onColorContainer)
                    }
                }
            }
        }
        if (loans.open.any { it.isLate }) {
            // The leading space joins the fine sentence to the return request, and a null
            // finePerDay leaves the message ending at "library.".
            val fineNote = loans.finePerDay?.let { " Late books cost ${formatInrFull(it)} a day." } ?: ""
            Text(
                "Please return overdue books to the school library.$fineNote",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 14.dp),
            )
        }
    }
}
