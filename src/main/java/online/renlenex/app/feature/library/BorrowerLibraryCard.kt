/*
 * Renders a borrower's library loans inside a caller-supplied frame. BorrowerLibraryCard gets a
 * view model keyed by borrower type and id, collects its state and passes it to
 * BorrowerLibraryCardContent, which draws only from that state. The content picks one body:
 * spinner, error text, empty summary or the list of open loans. Whenever loans exist, it then adds
 * a footer with the count against the cap and a fines note.
 */
package online.renlenex.app.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.StatusChipV2
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * A borrower's library card: the books they currently have out and what they returned
 * recently. Staff are exempt from fines; everyone gets the max-books cap.
 *
 * A self-contained card: handed a frame and resolving its own data from the borrower
 * ([type], [id]). Everything renders flat — the frame already draws the card.
 *
 * [frame] is the card chrome; defaults to an elevated card.
 */
@Composable
fun BorrowerLibraryCard(
    type: BorrowerType,
    id: Long,
    frame: @Composable (@Composable ColumnScope.() -> Unit) -> Unit = { content ->
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(14.dp), content = content)
        }
    },
    viewModel: BorrowerLibraryViewModel = koinViewModel(
        key = "library-${type.name}-$id",
        parameters = { parametersOf(type, id) },
    ),
) {
    // Collection pauses while the lifecycle is below STARTED, so state updates are not collected
    // while the screen is stopped.
    val state by viewModel.state.collectAsStateWithLifecycle()
    BorrowerLibraryCardContent(state, type, frame)
}

/**
 * Takes the state directly rather than a view model, so it can be rendered on its own, as the
 * preview does.
 */
@Composable
fun BorrowerLibraryCardContent(
    state: BorrowerLibraryState,
    type: BorrowerType,
    frame: @Composable (@Composable ColumnScope.() -> Unit) -> Unit = { content ->
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(14.dp), content = content)
        }
    },
) {
    val scheme = MaterialTheme.colorScheme

    frame {
        val loans = state.loans
        when {
            // The spinner appears only when there are no loans yet; if a reload runs while loans
            // already exist, the existing list stays on screen.
            state.loading && loans == null -> Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(22.dp))
            }
            // Null loans without loading are shown as a load failure.
            loans == null -> Text("Couldn't load library books.", color = scheme.error, style = MaterialTheme.typography.bodyMedium)
            loans.open.isEmpty() -> {
                // The first history entry is the one named as last returned; with empty history
                // the sentence ends after "No books out."
                val last = loans.history.firstOrNull()
                Text(
                    "No books out." + (last?.let { " Last returned: ${it.title}." } ?: ""),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            else -> Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                loans.open.forEachIndexed { i, loan ->
                    if (i > 0) HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.5f))
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The weighted column takes the leftover width, keeping the late chip
                        // pinned to the row's end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                loan.title,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                "Acc. ${loan.accessionNo} · due ${dayLabel(loan.dueOn)}",
                                style = MaterialTheme.typography.bodySmall,
                                color = scheme.onSurfaceVariant,
                            )
                        }
                        if (loan.isLate) StatusChipV2(lateLabel(loan), MaterialTheme.extendedColors.tints.amber.onColorContainer)
                    }
                }
            }
        }

        // The footer follows every non-null loans body, including the empty summary and a stale
        // list shown during reload.
        if (loans != null) {
            // Fines that are null or don't parse as numbers are dropped; fines of "20", null,
            // "abc" and "5.5" sum to 25.5.
            val recentFines = loans.history.mapNotNull { it.fine?.toDoubleOrNull() }.sum()
            val parts = listOfNotNull(
                "${loans.open.size} of ${loans.maxBooks} ${if (loans.maxBooks == 1) "book" else "books"}",
                when {
                    // Staff is checked first, so staff never see a fines note even when their
                    // history carries fines.
                    type == BorrowerType.STAFF -> "no fines for staff"
                    // The Double is turned back into a string for the formatter, so 25.5 is passed
                    // as "25.5".
                    recentFines > 0 -> "recent fines ${formatInrFull(recentFines.toString())}"
                    else -> null
                },
            )
            // listOfNotNull drops a null note, leaving just "2 of 5 books" with no separator.
            Text(
                parts.joinToString(" · "),
                modifier = Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Previews the content with a state built from loading = true, using the default frame and no view
 * model.
 */
@Preview(widthDp = 390)
@Composable
private fun BorrowerLibraryCardPreview() {
    AppTheme(false) {
        BorrowerLibraryCardContent(state = BorrowerLibraryState(loading = true), type = BorrowerType.STAFF)
    }
}
