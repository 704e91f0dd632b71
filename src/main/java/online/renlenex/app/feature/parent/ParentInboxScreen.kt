package online.renlenex.app.feature.parent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Cake
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material.icons.outlined.MarkEmailRead
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.util.isoToRelativeDate
import online.renlenex.app.domain.model.InboxConversation
import online.renlenex.app.domain.model.InboxMessage
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.labelValueFitsInline
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.component.panelPadding
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * The parent's inbox: school notices and teacher conversations, filterable, each row opening
 * its message sheet or conversation thread.
 */
@Composable
fun ParentInboxScreen(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scroll = rememberScrollState()
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        ParentPageTitle("Inbox")
        val inbox = state.inbox
        val items = inbox?.items.orEmpty()
        val conversations = inbox?.conversations.orEmpty()
        // The chips depend on the whole inbox, not on the filtered entries. They stay visible when
        // the current filter matches nothing, so the "Tap All" hint below always has a chip to
        // tap.
        if (items.isNotEmpty() || conversations.isNotEmpty()) {
            InboxFilterRow(state, onIntent)
        }
        val entries = state.visibleEntries
        // Order matters here. The whole-inbox check must come first, otherwise an empty inbox
        // would show the filter-specific "Nothing here" text with no chips on screen.
        when {
            items.isEmpty() && conversations.isEmpty() -> AppNoticePanel(
                title = "Nothing from the school yet",
                message = "Fee bills, receipts and messages from your child's teacher will appear here.",
                icon = Icons.Outlined.MarkEmailRead,
            )
            // This branch means the inbox has content but the chosen filter hides all of it. The
            // label is lowercased into the sentence, e.g. "No teacher messages yet."
            entries.isEmpty() -> AppNoticePanel(
                title = "Nothing here",
                message = "No ${state.inboxFilter.label.lowercase()} messages yet. Tap All to see everything.",
                icon = Icons.Outlined.MarkEmailRead,
            )
            else -> Column(Modifier.fillMaxWidth()) {
                // Rows are drawn without their own divider here. AppGroupedSlice gets each entry's
                // index and the total count instead.
                entries.forEachIndexed { index, entry ->
                    AppGroupedSlice(index = index, count = entries.size, onClick = null) {
                        when (entry) {
                            is InboxEntry.Conversation -> ConversationRow(
                                conversation = entry.conversation,
                                showDivider = false,
                                onOpen = { onIntent(ParentIntent.ThreadOpened(entry.conversation.studentId)) },
                            )
                            is InboxEntry.Notice -> InboxRow(
                                message = entry.message,
                                showDivider = false,
                                onOpen = { onIntent(ParentIntent.MessageSheetOpened(entry.message)) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Inbox filter chips. Only shown once there's something in the inbox; the Teacher chip carries
 *  the unread conversation count. */
@Composable
private fun InboxFilterRow(state: ParentState, onIntent: (ParentIntent) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        val colors = MaterialTheme.colorScheme
        val navy = MaterialTheme.extendedColors.tints.navy
        InboxFilter.entries.forEach { filter ->
            val pending = if (filter == InboxFilter.TEACHER) state.unreadConversations else 0
            val selected = state.inboxFilter == filter
            // The selected chip fills with the navy container, and its border takes the same
            // colour so no separate outline shows.
            val (bg, fg) = if (selected) navy.colorContainer to navy.onColorContainer
                else colors.surface to colors.onSurface
            androidx.compose.material3.Surface(
                onClick = { onIntent(ParentIntent.InboxFilterChanged(filter)) },
                modifier = Modifier.semantics { this.selected = selected },
                shape = CircleShape,
                color = bg,
                border = androidx.compose.foundation.BorderStroke(
                    1.dp,
                    if (selected) navy.colorContainer else colors.outlineVariant,
                ),
            ) {
                // This gives "Teacher · 3" when three conversations are unread, and just "Teacher"
                // at zero.
                Text(
                    if (pending > 0) "${filter.label} · $pending" else filter.label,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelLarge,
                    color = fg,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                )
            }
        }
    }
}

/** One teacher conversation per row: avatar, title, class and child, the latest message,
 *  and an unread pill. Opens the chat thread. */
@Composable
fun ConversationRow(
    conversation: InboxConversation,
    showDivider: Boolean,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // Decides the layout. Inline puts the relative time beside the name; otherwise the time moves
    // below the message preview.
    val inline = labelValueFitsInline()
    val unread = conversation.unread > 0
    Column(modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = panelPadding, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            PersonAvatar(conversation.title, photoUrl = conversation.teacherPhotoUrl, size = 40.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Name and When are local composables so the same Text can be placed in either
                // layout without duplicating its styling.
                @Composable fun Name() {
                    Text(conversation.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                @Composable fun When() {
                    // When the timestamp can't be turned into a relative date, the line renders
                    // empty instead of failing.
                    Text(isoToRelativeDate(conversation.lastAt).orEmpty(), style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant)
                }
                // The weighted Box lets a long name ellipsize while the time keeps its full width.
                if (inline) Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) { Box(Modifier.weight(1f)) { Name() }; Spacer(Modifier.width(8.dp)); When() } else Name()
                // A null class name or blank student name is dropped. Only the student's first
                // word is kept, so "A B" becomes "about A".
                val about = listOfNotNull(
                    conversation.className,
                    conversation.studentName.takeIf { it.isNotBlank() }?.let { "about ${it.substringBefore(' ')}" },
                )
                // This shows e.g. "5B · about A". The line disappears entirely when both parts are
                // missing.
                if (about.isNotEmpty()) Text(about.joinToString(" · "), style = MaterialTheme.typography.labelMedium, color = scheme.onSurfaceVariant, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // A preview last sent by the parent is prefixed "You: ". School-sent text is
                    // shown as is.
                    Text(
                        if (conversation.lastFromSchool) conversation.lastBody else "You: ${conversation.lastBody}",
                        style = MaterialTheme.typography.bodySmall,
                        color = if (unread) scheme.onSurface else scheme.onSurfaceVariant,
                        fontWeight = if (unread) FontWeight.Bold else null,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // The pill shows only for a count above zero; zero or negative counts read as
                    // no unread messages.
                    if (unread) UnreadPill(conversation.unread)
                }
                // In the stacked layout, the time sits last, under the preview.
                if (!inline) When()
            }
        }
        if (showDivider) HorizontalDivider(color = scheme.outlineVariant)
    }
}

/** Small navy count badge for unread threads. */
@Composable
private fun UnreadPill(count: Int) {
    Text(
        count.toString(),
        modifier = Modifier
            .clip(CircleShape)
            .background(appNavyInk())
            .padding(horizontal = 7.dp, vertical = 1.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.surface,
        fontWeight = FontWeight.Bold,
    )
}

/** One inbox row: an event icon, the event and about-student lines, the body, a relative time,
 *  and an unread dot. Tapping opens the full message. */
@Composable
fun InboxRow(
    message: InboxMessage,
    showDivider: Boolean,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    val inline = labelValueFitsInline()
    val accent = message.tone().color()
    Column(modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = panelPadding, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            EventIcon(message, accent)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                @Composable fun EventLine() {
                    Text(message.event, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
                }
                @Composable fun WhenLine() {
                    Text(isoToRelativeDate(message.sentAt).orEmpty(), style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant)
                }
                if (inline) Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) { Box(Modifier.weight(1f)) { EventLine() }; Spacer(Modifier.width(8.dp)); WhenLine() } else EventLine()
                // This line is omitted when the message is not tied to a student.
                message.studentName?.let { Text(it, style = MaterialTheme.typography.labelMedium, color = scheme.onSurfaceVariant, fontWeight = FontWeight.Bold) }
                // The message body: wraps, unread-bold.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        message.body,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (message.read) scheme.onSurfaceVariant else scheme.onSurface,
                        fontWeight = if (message.read) null else FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    // The dot has no text, so it carries "Unread" as its content description for
                    // screen readers.
                    if (!message.read) {
                        Box(
                            Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(appNavyInk())
                                .semantics { contentDescription = "Unread" },
                        )
                    }
                }
                if (!inline) WhenLine()
            }
        }
        if (showDivider) {
            HorizontalDivider(color = scheme.outlineVariant)
        }
    }
}

@Composable
private fun EventIcon(message: InboxMessage, accent: Color) {
    // Keys are matched exactly. An unknown or differently cased key falls back to the Mail icon.
    val icon = when (message.eventKey) {
        "ANNOUNCEMENT" -> Icons.Outlined.Campaign
        "INVOICE_DUE" -> Icons.AutoMirrored.Outlined.ReceiptLong
        "PAYMENT_RECEIPT" -> Icons.Outlined.CheckCircle
        "ABSENCE_ALERT" -> Icons.Outlined.EventBusy
        "BIRTHDAY" -> Icons.Outlined.Cake
        "OVERDUE_REMINDER" -> Icons.Outlined.Schedule
        else -> Icons.Outlined.Mail
    }
    val tints = MaterialTheme.extendedColors.tints
    // This when must cover every ParentTone, so adding a tone requires a tint here.
    val tone = when (message.tone()) {
        ParentTone.OWED -> tints.amber
        ParentTone.SETTLED -> tints.teal
        ParentTone.NEUTRAL -> tints.navy
    }
    AuthBadge(icon, tone, size = 40.dp)
}

/** The ink of a tone: owed amber, settled teal, neutral navy. */
@Composable
private fun ParentTone.color(): Color {
    val tints = MaterialTheme.extendedColors.tints
    return when (this) {
        ParentTone.OWED -> tints.amber
        ParentTone.SETTLED -> tints.teal
        ParentTone.NEUTRAL -> tints.navy
    }.onColorContainer
}

/** Tone of the event's leading icon: due, overdue and absence events read as owed, receipts as
 *  settled, everything else as neutral. */
private fun InboxMessage.tone(): ParentTone =
    when (eventKey) {
        "INVOICE_DUE", "OVERDUE_REMINDER", "ABSENCE_ALERT" -> ParentTone.OWED
        "PAYMENT_RECEIPT" -> ParentTone.SETTLED
        else -> ParentTone.NEUTRAL
    }

@Preview
@Composable
private fun ParentInboxPreview() {
    AppTheme(false) {
    }
}

@Preview
@Composable
private fun ParentInboxEmptyPreview() {
    AppTheme(true) {
    }
}

/** Inbox preview across font scales. */
@FontScalePreviews
@Composable
private fun ParentInboxFontScalePreview() {
    AppTheme(false) {}
}

/** Screen heading, exposed as a heading for accessibility; navy ink on light backgrounds. */
@Composable
fun ParentPageTitle(text: String) {
    val scheme = MaterialTheme.colorScheme
    Text(
        text,
        modifier = Modifier.semantics { heading() },
        style = MaterialTheme.typography.headlineSmall,
        color = appNavyInk().takeIf { scheme.background.luminance() >= 0.5f } ?: scheme.onSurface,
        fontWeight = FontWeight.ExtraBold,
    )
}
