/*
 * Builds the parent home screen in Jetpack Compose from one ParentState snapshot and sends taps
 * back up as ParentIntent values through a single onIntent callback, so none of these composables
 * keeps state of its own. ParentHomeScreen stacks the child header, balance card, attendance and
 * result tiles, report card, homework, transport, library and recent messages, and places the two
 * tiles side by side or one above the other. Small helpers turn raw model fields into display
 * text: the child's context line, the attendance month and caption, the result value and verdict,
 * and the two newest inbox entries. Callbacks are wrapped in remember(onIntent), so the same
 * lambda is reused across recompositions while onIntent stays the same. A sample state at the end
 * feeds the previews.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.Child
import online.renlenex.app.domain.model.ChildAttendance
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.domain.model.ChildInvoice
import online.renlenex.app.domain.model.Inbox
import online.renlenex.app.domain.model.InboxConversation
import online.renlenex.app.domain.model.InboxMessage
import online.renlenex.app.domain.model.InvoiceLine
import online.renlenex.app.domain.model.ParentProfile
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.domain.model.ResultFormat
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppIconBadge
import online.renlenex.app.ui.component.AppNavRowContent
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * Indexed by Month.ordinal, which counts from zero, so January must stay first and the list must
 * keep exactly twelve entries in calendar order.
 */
private val MONTHS = listOf(
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December",
)

// Parent home screen: child header, balance card, attendance and results, report card,
// homework, transport, library and recent messages, in one scrolling column.
@Composable
fun ParentHomeScreen(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nullable: the header shows a dash and "No child selected" when no child is picked.
    val child = state.selectedChild
    // The scroll modifier comes before the padding, so the padding scrolls with the content
    // instead of staying fixed at the edges.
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
            onOpenRecord = remember(onIntent) { { id -> onIntent(ParentIntent.ChildRecordRequested(id)) } },
        )

        // The tap only switches to the fees tab; BalanceCard decides whether the whole card or
        // only part of it reacts.
        BalanceCard(
            fees = state.fees,
            onOpenFees = remember(onIntent) { { onIntent(ParentIntent.TabSelected(ParentTab.FEES)) } },
        )

        // Attendance + results cards. Each slot takes the modifier that places it in the
        // inline row or stacks it full width.
        val attendanceSlot = @Composable { slotModifier: Modifier ->
            AttendanceTileSection(
                state = state,
                onIntent = onIntent,
                modifier = slotModifier,
            )
        }
        // Both slots take a Modifier parameter, so the same tile code serves the inline row and
        // the stacked layout and only the placement changes.
        val resultsSlot = @Composable { slotModifier: Modifier ->
            ResultTileSection(
                state = state,
                onIntent = onIntent,
                modifier = slotModifier,
            )
        }
        // rowChipFitsInline() chooses the layout; both branches draw the same two tiles in the
        // same order, attendance first.
        if (rowChipFitsInline()) {
            // Inline: IntrinsicSize.Min forces both cells to the height of the taller one;
            // each child then fills that height via fillMaxHeight.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Equal weights give each tile half the width that remains after the 10 dp gap.
                attendanceSlot(Modifier.weight(1f).fillMaxHeight())
                resultsSlot(Modifier.weight(1f).fillMaxHeight())
            }
        } else {
            // When the tiles are stacked, each takes the full width and the column's 14 dp spacing
            // separates them.
            attendanceSlot(Modifier.fillMaxWidth())
            resultsSlot(Modifier.fillMaxWidth())
        }

        // Report card, shown whenever one exists; tapping it opens the report card.
        state.reportCard?.let { card ->
            AppFlatCard(
                modifier = Modifier.fillMaxWidth(),
                onClick = remember(onIntent) { { onIntent(ParentIntent.ReportCardOpened) } },
            ) { ReportCardRow(card) }
        }

        // No report card yet but results exist → a short note rather than an empty box.
        if (state.reportCard == null && state.results.isNotEmpty()) {
            // This card has no onClick, so the note is text only.
            AppFlatCard(modifier = Modifier.fillMaxWidth()) {
                // Shown only when both conditions above hold; once a report card arrives, the
                // tappable report card row replaces this note.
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
            ParentBusCard(bus = transport)
        }

        // Library card, only when there are open loans.
        state.library?.takeIf { it.open.isNotEmpty() }?.let { library ->
            ParentLibraryCard(loans = library)
        }

        // Every recent message row and the "Inbox" link lead to the same place, the inbox tab,
        // through this one remembered callback.
        RecentMessages(state.inbox, remember(onIntent) { { onIntent(ParentIntent.TabSelected(ParentTab.INBOX)) } })
    }
}

/**
 * One-line context for a child: class, roll number, admission number and (optionally) campus,
 * joined with " · ". Falls back to a placeholder when nothing is recorded.
 */
private fun childMeta(child: Child?, showCampus: Boolean): String {
    // A null child returns early, so the fallback at the end only covers a child with no recorded
    // details.
    if (child == null) return "No child selected"
    // listOfNotNull drops each missing piece, and a blank admission number counts as missing. For
    // example, class "5-B", roll "12", a blank admission number and showCampus false give "Class
    // 5-B · Roll 12".
    val parts = listOfNotNull(
        child.className?.let { "Class $it" },
        child.rollNo?.let { "Roll $it" },
        child.admissionNo.takeIf { it.isNotBlank() },
        if (showCampus) child.campusName else null,
    )
    // If every piece is missing, the join gives an empty string and ifBlank swaps in the
    // placeholder text.
    return parts.joinToString(" · ").ifBlank { "No class recorded yet" }
}

/**
 * The selected child's name (screen title) with a row of context and a record shortcut, plus a
 * child switcher that is only shown when the parent has more than one child.
 */
@Composable
private fun ChildHead(
    child: Child?,
    showCampus: Boolean,
    children: List<Child>,
    selectedId: Long?,
    onSelect: (Long) -> Unit,
    onOpenRecord: (Long) -> Unit,
) {
    // The scheme is read once here so the nested lambdas below do not each look up
    // MaterialTheme.colorScheme again.
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The name falls back to a dash when no child is selected.
            Text(
                text = child?.name ?: "—",
                // Navy ink on light backgrounds, the theme's on-surface colour otherwise.
                color = appNavyInk().takeIf { scheme.background.luminance() >= 0.5f } ?: scheme.onSurface,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
            )
            // FlowRow lets the "Short record" link wrap onto a new line beside the context text
            // when the width runs out.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
                content = {
                    Text(text = childMeta(child, showCampus), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    if (child != null && (child.rollNo != null || child.className != null)) {
                        // The link only appears when the child has a roll number or a class, which
                        // is also when childMeta shows more than a bare admission number or
                        // campus.
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                            // The separator is its own single-line Text, so it moves with the link
                            // when the row wraps.
                            Text(
                                text = " · ",
                                color = scheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 1,
                            )
                            // Padding comes after clickable, so the 10 dp above and below is part
                            // of the tap area and gives the small text a taller touch target.
                            Text(
                                text = "Short record",
                                color = scheme.primary,
                                style = MaterialTheme.typography.bodySmall,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.clickable { onOpenRecord(child.studentId) }.padding(vertical = 10.dp),
                            )
                        }
                    }
                },
            )
        }
        // With one child or none, no chooser is drawn and the header shows only the name and
        // context line.
        if (children.size > 1) ChildChooser(children, selectedId, onSelect)
    }
}

/**
 * Lays the child pills out in a full-width wrapping row, 8 dp apart both ways, and passes the navy
 * tint family down for the selected pill.
 */
@Composable
private fun ChildChooser(
    children: List<online.renlenex.app.domain.model.Child>,
    selectedId: Long?,
    onSelect: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // The navy tint family read from the extended theme colours is what marks the selected pill.
    val tone = MaterialTheme.extendedColors.tints.navy
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The pills are drawn by a FlowRowScope extension, so they can only be called inside a
        // FlowRow like this one.
        ChildChooserItems(children, selectedId, onSelect, tone, scheme)
    }
}

/**
 * The card has three states: no fee plan, something still due, and settled or in advance.
 */
@Composable
private fun BalanceCard(fees: ChildFees?, onOpenFees: () -> Unit, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // The branch order matters: the null check comes first, so fees is smart-cast to non-null in
    // the later branches.
    when {
        // No plan yet: nothing to show
        fees == null -> AppFlatCard(modifier = modifier.fillMaxWidth()) {
            // This placeholder card has no onClick, so with no fee plan the card does not open the
            // fees tab.
            Text("Balance", style = MaterialTheme.typography.labelLarge, color = scheme.onSurfaceVariant)
            Spacer(Modifier.height(2.dp))
            Text(
                text = "Fee plan not set up",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = scheme.onSurface,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "The school publishes the schedule and balance here.",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
        // Something is still due: amber card
        !fees.isSettled && !fees.isAdvance -> AppFlatCard(modifier.fillMaxWidth(), tints.amber) {
            // In the due case, the card itself gets no onClick, unlike the settled branch; the
            // fees, colours and callback all go to BalanceCardContent.
            BalanceCardContent(fees, scheme, tints, onOpenFees)
        }
        // Settled or paid in advance: the whole card opens the fees
        else -> AppFlatCard(modifier = modifier.fillMaxWidth(), onClick = onOpenFees) {
            // The settled branch always shows the fixed "₹ 0 due" text and never reads the fees
            // balance.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted column takes the leftover width, which pushes "All settled" to the
                // far right.
                Column(modifier = Modifier.weight(1f)) {
                    Text("Balance", style = MaterialTheme.typography.labelLarge, color = scheme.onSurfaceVariant)
                    Text(
                        text = "₹ 0 due",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = scheme.onSurface,
                    )
                }
                // Plain label with no click of its own; the whole card handles taps.
                Text("All settled", style = MaterialTheme.typography.labelMedium, color = scheme.onSurfaceVariant)
            }
            // The settled text is the same whether fees.isSettled or fees.isAdvance chose this
            // branch; only the advance block below tells them apart.
            Spacer(Modifier.height(2.dp))
            Text(
                text = "No pending installments.",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            // Only an advance payment adds the nested amber card; a plain settled balance stops
            // after the line above.
            if (fees.isAdvance) {
                Spacer(Modifier.height(8.dp))
                // The nested card is given onOpenFees as well, so it opens the same fees tab as
                // the outer card around it.
                AppFlatCard(Modifier.fillMaxWidth(), tints.amber, onOpenFees) {
                    Text(
                        text = "Advance applied",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                        color = scheme.onSurface,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = "View details.",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * A generic tile shared by the attendance and result cards: an icon badge, a small label, a bold
 * value on one line and a caption of at most two lines.
 */
@Composable
private fun HomeTile(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    tone: online.renlenex.app.theme.ColorFamily,
    label: String,
    value: String,
    caption: String,
    modifier: Modifier,
    onClick: (() -> Unit)?,
) {
    val scheme = MaterialTheme.colorScheme
    // onClick is passed through unchanged, so a null callback (as ResultTile passes when there is
    // no result) reaches AppFlatCard as null.
    AppFlatCard(modifier = modifier, onClick = onClick) {
        AppIconBadge(icon = icon, family = tone, size = 32.dp, iconSize = 17.dp)
        Spacer(Modifier.height(2.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant)
        // The value is cut off with an ellipsis after one line, which keeps the two inline tiles
        // the same height when a grade or percentage text is long.
        Text(
            text = value,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The caption can take two lines before it is cut off, so longer captions such as "Result
        // out · needs a re-sit" still fit.
        Text(
            text = caption,
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Shows the stored attendance percentage as the value; the caption adds present days over total
 * days and the month of the period start.
 */
@Composable
private fun AttendanceTile(attendance: ChildAttendance?, modifier: Modifier, onOpen: () -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    // Parses the period start as an ISO date. For example, "2026-08-01" gives AUGUST, ordinal 7,
    // which is "August". A date that does not parse is caught by runCatching and the month is left
    // out.
    val month = attendance?.from?.let { iso ->
        runCatching { LocalDate.parse(iso).month.ordinal }
            .map { MONTHS[it] }
            .getOrNull()
    }
    // With no attendance, the value is a dash and the caption says nothing is recorded yet.
    HomeTile(
        icon = Icons.Outlined.CalendarMonth,
        tone = tints.teal,
        label = "Attendance",
        value = attendance?.let { "${it.percentage}%" } ?: "—",
        caption = attendance?.let {
            // The larger of the marked count and present + absent + late. For example, marked 18
            // with present 20, absent 2 and late 0 gives 22, so the total is never smaller than
            // the counted days.
            val days = maxOf(it.marked, it.present + it.absent + it.late)
            // The month is left out when null, so the caption becomes just "20 of 22 days".
            listOfNotNull("${it.present} of $days days", month).joinToString(" · ")
        } ?: "Nothing recorded yet",
        modifier = modifier,
        onClick = onOpen,
    )
}

/**
 * Latest result; tapping the tile opens it.
 */
@Composable
private fun ResultTile(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
    modifier: Modifier,
) {
    // The first entry of state.results is taken as the latest, so this relies on the list order in
    // the state.
    val latest = state.results.firstOrNull()
    // The label is the latest exam's name, or "Results" when no result exists.
    HomeTile(
        icon = Icons.Outlined.WorkspacePremium,
        tone = MaterialTheme.extendedColors.tints.plum,
        label = latest?.examName ?: "Results",
        value = latest?.let {
            // The order of the checks matters: an incomplete result shows "…" before any grade or
            // percentage is looked at.
            when {
                it.isIncomplete -> "…"
                // The exact "GRADE" format is checked before usesGrades, so a grade-only result
                // with no grade shows "—" and never falls back to a percentage.
                it.resultFormat == "GRADE" -> it.grade ?: "—"
                // Fall back to the percentage when no grade is set
                ResultFormat.usesGrades(it.resultFormat) -> it.grade ?: "${it.percentage}%"
                else -> "${it.percentage}%"
            }
        } ?: "—",
        caption = when {
            // Caption checks run top to bottom; the first match wins.
            latest == null -> "None published yet"
            // Same check as the value above, so an incomplete result shows "…" with "Marking not
            // finished".
            latest.isIncomplete -> "Marking not finished"
            // No verdict shown: the card just opens
            !latest.showsVerdict -> "Result out · open"
            // Matches the exact result strings "FAIL" and "COMPARTMENT"; any other value falls
            // through to the count or the default caption.
            latest.result == "FAIL" -> "Result out · needs a re-sit"
            latest.result == "COMPARTMENT" -> "Result out · compartment"
            // The count covers all results in the state. For example, three results give "Result
            // out · 3 this year"; with one result, the text falls to the default.
            state.results.size > 1 -> "Result out · ${state.results.size} this year"
            else -> "Result out · open"
        },
        modifier = modifier,
        onClick = latest?.let { r -> { onIntent(ParentIntent.ResultOpened(r.examId)) } },
    )
}


// Inbox heading plus the two newest conversation and notice entries.
@Composable
private fun RecentMessages(inbox: Inbox?, onSeeAll: () -> Unit) {
    // Conversations and notices are wrapped in one InboxEntry type, so they can be merged, sorted
    // together newest first by their at value, and cut to two. A null inbox or an empty one gives
    // an empty list.
    val recent = (
        inbox?.conversations.orEmpty().map { InboxEntry.Conversation(it) } +
            inbox?.items.orEmpty().map { InboxEntry.Notice(it) }
        ).sortedByDescending { it.at }.take(2)

    // The heading row is always drawn, even when there are no messages.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.padding(start = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted heading takes the spare width, which pushes the Inbox link to the right
            // edge.
            AppCardHeading("Messages", Modifier.weight(1f))
            // clip comes before clickable, so the ripple follows the 6 dp rounded corners; the 4
            // dp padding inside enlarges the tap area.
            Text(
                text = "Inbox",
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(onClick = onSeeAll)
                    .padding(4.dp),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.ExtraBold,
                color = appNavyInk(),
            )
        }
        // With nothing to show, an explanatory card takes the list's place and has no onClick.
        if (recent.isEmpty()) {
            AppFlatCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "Messages from teachers and notices from your school show up here.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            // The rows are stacked with no spacing, so the grouped slices sit edge to edge as one
            // block.
            Column(
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each slice gets its index and the total count, which is at most two here.
                recent.forEachIndexed { i, entry ->
                    AppGroupedSlice(i, recent.size, null) {
                        // Every row is handed onSeeAll as its open action.
                        recentMessageContent(entry, onSeeAll)
                    }
                }
            }
        }
    }
}

/**
 * Picks a child: emits [ParentIntent.ChildSelected] for the given id.
 */
private fun ((ParentIntent) -> Unit).childSelected(childId: Long) {
    // Invokes the receiver callback with a ChildSelected intent for the given id; it is the same
    // intent the header's chooser sends.
    this(ParentIntent.ChildSelected(childId))
}

/**
 * Asks for the record of the given child: emits [ParentIntent.ChildRecordRequested].
 */
private fun ((ParentIntent) -> Unit).childRecordRequested(childId: Long) {
    // Sends the given id as the intent's studentId, the same way the header's record link does.
    this(ParentIntent.ChildRecordRequested(studentId = childId))
}

/**
 * Keeps the attendance tile's tap action apart from the tile's layout, so AttendanceTile only
 * needs a plain callback.
 */
@Composable
private fun AttendanceTileSection(state: ParentState, onIntent: (ParentIntent) -> Unit, modifier: Modifier) {
    // Opening the tile switches to the attendance tab.
    val onOpen = remember(onIntent) { { onIntent(ParentIntent.TabSelected(ParentTab.ATTENDANCE)) } }
    // The modifier from the parent slot passes through untouched, so the row or stacked placement
    // chosen in ParentHomeScreen applies.
    AttendanceTile(attendance = state.attendance, modifier = modifier, onOpen = onOpen)
}

/**
 * Same slot shape as AttendanceTileSection; ResultTile reads results from the state and builds its
 * own open action.
 */
@Composable
private fun ResultTileSection(state: ParentState, onIntent: (ParentIntent) -> Unit, modifier: Modifier) {
    // No remember here, because ResultTile builds its onClick from the latest exam id on each
    // composition.
    ResultTile(state = state, onIntent = onIntent, modifier = modifier)
}

/**
 * One report-card row. A complete card shows its percentage and grade; an incomplete one says
 * marking is not finished.
 */
@Composable
private fun ColumnScope.ReportCardRow(card: ReportCard) {
    // The row's own 16 by 12 dp padding adds to whatever padding AppFlatCard puts around its
    // content.
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val plum = MaterialTheme.extendedColors.tints.plum
        // The academic year is added as it is stored, with no formatting.
        val title = "Report card ${card.academicYear}"
        // An incomplete card never shows a percentage or grade, even if they are set.
        val subtitle =
            if (card.isIncomplete) {
                "Marking not finished"
            } else {
                // A null grade is dropped, so "86%" stands alone; otherwise the text reads like
                // "86% · A".
                listOfNotNull(
                    "${card.percentage}%",
                    card.grade,
                ).joinToString(separator = " \u00b7 ")
            }
        // The row draws no click of its own; the enclosing AppFlatCard in ParentHomeScreen opens
        // the report card.
        AppNavRowContent(
            icon = Icons.Outlined.WorkspacePremium,
            tint = plum,
            title = title,
            subtitle = subtitle,
        )
    }
}

/**
 * A FlowRowScope variant of the header's context line: the meta text at bodyMedium size, then a
 * "Record" link.
 */
@Composable
private fun FlowRowScope.ChildHeadContent(
    child: Child?,
    showCampus: Boolean,
    scheme: ColorScheme,
    onOpenRecord: (Long) -> Unit,
) {
    // Uses the same childMeta text as ChildHead, including its placeholder strings.
    Text(
        childMeta(child, showCampus),
        color = scheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // Unlike ChildHead, the link appears for any selected child, with no roll number or class
    // needed.
    if (child != null) {
        // Link that opens the child's record.
        Text(
            "Record",
            Modifier
                .clip(RoundedCornerShape(6.dp))
                .clickable(role = Role.Button) { onOpenRecord(child.studentId) }
                .padding(horizontal = 2.dp),
            color = appNavyInk(),
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// The linked-child picker list: one selectable pill per child.
@Composable
private fun FlowRowScope.ChildChooserItems(
    children: List<Child>,
    selectedId: Long?,
    onSelect: (Long) -> Unit,
    navy: ColorFamily,
    scheme: ColorScheme,
) {
    // A pill is marked selected when its studentId equals selectedId; a null selectedId leaves
    // every pill unselected.
    children.forEach { c ->
        val on = c.studentId == selectedId
        // Selected pill uses the navy container; unselected uses the surface
        // with an outline.
        Surface(
            modifier = Modifier
                .clip(CircleShape)
                .selectable(selected = on, onClick = { onSelect(c.studentId) }),
            shape = CircleShape,
            color = if (on) navy.colorContainer else scheme.surface,
            border = BorderStroke(1.dp, if (on) navy.colorContainer else scheme.outlineVariant),
        ) {
            // The start padding is smaller than the end padding, so the avatar sits close to the
            // rounded left edge.
            Row(
                Modifier.padding(start = 4.dp, end = 14.dp, top = 4.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar gets the full name and photo URL at 32 dp.
                PersonAvatar(c.name, c.photoUrl, size = 32.dp)
                // Only the text before the first space is shown, so "Ojas Sharma" becomes "Ojas";
                // a name with no space is shown whole.
                Text(
                    c.name.substringBefore(' '),
                    color = if (on) navy.onColorContainer else scheme.onSurface,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * A one-argument overload that shows only a waiting message; it takes no fees and has no action.
 */
@Composable
private fun ColumnScope.BalanceCardContent(scheme: ColorScheme) {
    // Padded 16 dp on all sides and coloured with the secondary on-surface tone.
    Text(
        "Fees will show here once the school's records load.",
        Modifier.padding(16.dp),
        color = scheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

// Balance card of the parent home screen and the row that lists the bill summary with its action.

// Joins the bill count and due text that are present, followed by the bill action.
@Composable
internal fun FlowRowScope.BalanceDates(
    bills: String?,
    due: String?,
    scheme: ColorScheme,
    onOpenFees: () -> Unit,
) {
    // Missing parts are dropped before joining. For example, "2 bills" and "Due 10 May" give "2
    // bills · Due 10 May"; if both are null, the text is empty.
    Text(
        listOfNotNull(bills, due).joinToString(" \u00b7 "),
        Modifier.weight(1f, fill = false),
        color = scheme.onSurface,
        style = MaterialTheme.typography.bodyMedium,
    )
    // The pill keeps its natural width; the text before it is weighted with fill = false, so the
    // text shrinks instead of pushing the pill off the row.
    AppOutlinedPill("See bill", null, onClick = onOpenFees)
}

// Card content of a home tile: badge and label on one line, then the value and a caption.
@Composable
private fun homeTileContent(
    value: String,
    scheme: ColorScheme,
    caption: String,
    icon: ImageVector,
    tone: ColorFamily,
    label: String
) {
    // The content has its own 14 dp padding and 6 dp gaps between the header line, the value and
    // the caption.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The badge and the label share one centred line, unlike HomeTile, where the label goes
        // under the badge.
        Row(verticalAlignment = Alignment.CenterVertically, 
            horizontalArrangement = Arrangement.spacedBy(8.dp)){
            // Uses AuthBadge at 28 dp, not the AppIconBadge that HomeTile uses.
            AuthBadge(icon = icon, tone = tone, size = 28.dp)
            // Label is bold and in the secondary on-surface colour.
            Text(
                label,
                style = MaterialTheme.typography.labelLarge,
                color = scheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold
            )
        }
        // The value has no line limit here, so a long value wraps instead of being cut off.
        Text(
            value,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold
        )
        // The caption has no line limit either, unlike the two-line cap in HomeTile.
        Text(
            caption,
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant
        )
    }
}

// One row of the recent-messages list; every row opens the full inbox.
@Composable
private fun recentMessageContent(entry: InboxEntry, onSeeAll: () -> Unit) {
    // Both entry kinds send their click to onSeeAll and draw no divider of their own, so tapping
    // a row here never opens that one conversation or notice.
    when (entry) {
        is InboxEntry.Conversation ->
            ConversationRow(entry.conversation, showDivider = false, onOpen = onSeeAll)

        is InboxEntry.Notice ->
            InboxRow(entry.message, showDivider = false, onOpen = onSeeAll)
    }
}

/**
 * The preview ties everything to this child through 1: selectedChildId, the fees and
 * attendance studentId, and both messages that name him. Change them together. The invoice lines
 * add up to its total: 2000 + 250 + 150 - 200 = 2200. The 4800 balance is larger because
 * it also covers the two overdue invoices.
 */
private val nikhil = Child(1, "Nikhil Sharma", "ADM-2-00034", "5-B", null, "12", "North Campus")
/**
 * Listed with nikhil in the preview profile's children, which makes a two-child family; the
 * profile also names a campus, so childMeta leaves out each child's campus in the previews.
 */
private val ojas = Child(2, "Ojas Sharma", "ADM-2-00041", "2-A", null, "7", "North Campus")

// Sample state used by the screen previews.
internal val previewState = ParentState(
    isLoading = false,
    profile = ParentProfile(
        name = "Rekha Sharma",
        phone = "+910000000000",
        children = listOf(nikhil, ojas),
        organizationName = "Green Valley School",
        campusName = "North Campus",
    ),
    selectedChildId = 1L,
    fees = ChildFees(
        studentId = 1, balance = "4800.00", isAdvance = false,
        latestInvoice = ChildInvoice(
            invoiceId = 1, invoiceNo = "INV-2-01184", periodLabel = "May 2026",
            raisedOn = "2026-05-01", dueDate = "2026-05-10", totalAmount = "2200.00", status = "UNPAID",
            items = listOf(
                InvoiceLine("Tuition fee", "2000.00", "0.00", null),
                InvoiceLine("Computer lab", "250.00", "0.00", null),
                InvoiceLine("Sports", "150.00", "0.00", null),
                InvoiceLine("Sibling concession", "-200.00", "200.00", "Sibling 10%"),
            ),
        ),
        unpaidInvoiceCount = 2,
    ),
    attendance = ChildAttendance(
        studentId = 1, from = "2026-08-01", to = "2026-08-23",
        present = 20, absent = 2, late = 0, percentage = 92,
        days = emptyList(),
    ),
    inbox = Inbox(
        unread = 2,
        items = listOf(
            InboxMessage(1, "Announcement", "ANNOUNCEMENT", "School closes at 11am on 15 August.", null, null, "2026-08-06", false),
            InboxMessage(2, "Absent alert", "ABSENCE_ALERT", "Nikhil was marked absent in 5-B.", "Nikhil Sharma", 1L, "2026-08-04", false),
            InboxMessage(3, "Payment receipt", "PAYMENT_RECEIPT", "Received ₹2,400. Balance ₹4,800.", "Nikhil Sharma", 1L, "2026-08-02", true),
        ),
        conversations = listOf(
            InboxConversation(1, "Nikhil Sharma", "5-B", "Priya Sharma", null,
                "He did very well in the recitation today. Please encourage him.",
                true, "2026-08-07", 2),
            InboxConversation(2, "Ojas Sharma", "2-A", "Meena Kulkarni", null,
                "Thank you ma'am, we will send it tomorrow.",
                false, "2026-08-05", 0),
        ),
    ),
)
