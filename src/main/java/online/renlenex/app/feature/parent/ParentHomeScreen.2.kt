package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppFlatCard

// Parent home screen: child header, balance card, attendance and results, report card,
// homework, transport, library and recent messages, in one scrolling column.
@Composable
fun ParentHomeScreen(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val child = state.selectedChild
    // Scroll is applied before padding, so the 16dp sides and the 8dp/24dp top and bottom scroll
    // with the content instead of staying fixed.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Child switcher
        ChildHead(
            child = child,
            showCampus = state.profile?.let { it.campusName == null } ?: true,
            children = state.children,
            selectedId = state.selectedChildId,
            onSelect = remember(onIntent) { { id -> onIntent(ParentIntent.ChildSelected(id)) } },
            onOpenRecord = remember(onIntent) { { id -> onIntent(ParentIntent.ChildRecordOpened(id)) } },
        )

        // Tapping switches to the Fees tab through onIntent; remember keeps the lambda until
        // onIntent changes.
        BalanceCard(
            fees = state.fees,
            onOpenFees = remember(onIntent) { { onIntent(ParentIntent.TabSelected(ParentTab.FEES)) } },
        )

        // Attendance + results cards. Each slot takes the modifier that places it in the
        // inline row or stacks it full width.
        val attendanceSlot = @Composable { slotModifier: Modifier ->
            attendanceCard(
                state = state,
                onIntent = onIntent,
                modifier = slotModifier,
            )
        }
        // Each card is written once as a slot so both layouts below call the same code and differ
        // only in the modifier.
        val resultsSlot = @Composable { slotModifier: Modifier ->
            resultsCard(
                state = state,
                onIntent = onIntent,
                modifier = slotModifier,
            )
        }
        if (rowChipFitsInline()) {
            // Inline: IntrinsicSize.Min forces both cells to the height of the taller one;
            // each child then fills that height via fillMaxHeight.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Equal weights split the width left after the 10dp gap evenly; fillMaxHeight
                // relies on the Row's intrinsic height to match the taller card.
                attendanceSlot(Modifier.weight(1f).fillMaxHeight())
                resultsSlot(Modifier.weight(1f).fillMaxHeight())
            }
        } else {
            // Stacked, each card takes the full width and the Column's 14dp spacing separates
            // them.
            attendanceSlot(Modifier.fillMaxWidth())
            resultsSlot(Modifier.fillMaxWidth())
        }

        // Report card, shown whenever one exists; tapping it opens the report card.
        state.reportCard?.let { card ->
            AppFlatCard(
                modifier = Modifier.fillMaxWidth(),
                onClick = remember(onIntent) { { onIntent(ParentIntent.ReportCardOpened) } },
            ) { reportCardContent(card) }
        }

        // No report card yet but results exist → a short note rather than an empty box.
        if (state.reportCard == null && state.results.isNotEmpty()) {
            // This note and the report card above are mutually exclusive, so at most one of them
            // shows. It has no onClick, so it cannot be tapped.
            AppFlatCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "Class teacher not set yet — updated here once the office names one.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Homework for the selected child.
        ParentHomeworkCard(
            homework = state.homework,
            onIntent = onIntent,
        )

        // Bus card, only when the child has transport.
        state.transport?.let { transport ->
            ParentBusCard(transport = transport)
        }

        // Library card, only when there are open loans.
        state.library?.takeIf { it.open.isNotEmpty() }?.let { library ->
            ParentLibraryCard(library = library)
        }

        // Opening messages switches to the Inbox tab, with the lambda remembered the same way as
        // above.
        RecentMessages(state.inbox, remember(onIntent) { { onIntent(ParentIntent.TabSelected(ParentTab.INBOX)) } })
    }
}
