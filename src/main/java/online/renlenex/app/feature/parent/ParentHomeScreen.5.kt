package online.renlenex.app.feature.parent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Inbox
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.appNavyInk

// Inbox heading plus the two newest conversation and notice entries.
@Composable
private fun RecentMessages(inbox: Inbox?, onSeeAll: () -> Unit) {
    // A null inbox or null lists give empty lists, so the merged list may be empty. Both kinds are
    // sorted together by `at`, newest first, and at most two are kept: with 3 conversations and 5
    // notices, only the two newest of all 8 show.
    val recent = (
        inbox?.conversations.orEmpty().map { InboxEntry.Conversation(it) } +
            inbox?.items.orEmpty().map { InboxEntry.Notice(it) }
        ).sortedByDescending { it.at }.take(2)

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.padding(start = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight takes up the spare width, pushing the Inbox link to the row's end.
            AppCardHeading("Messages", Modifier.weight(1f))
            Text(
                text = "Inbox",
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(onClick = onSeeAll)
                    .padding(4.dp),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.ExtraBold,
                color = appNavyInk(),
            )
        }
        // This placeholder shows when the inbox is null or has no entries of either kind.
        if (recent.isEmpty()) {
            AppFlatCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "Messages from teachers and notices from your school show up here.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            Column(
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                recent.forEachIndexed { i, entry ->
                    AppGroupedSlice(i, recent.size, null) {
                        when (entry) {
                            is InboxEntry.Conversation -> ConversationCard(entry.value) { onSeeAll() }
                            is InboxEntry.Notice -> NoticeCard(entry.value)
                        }
                    }
                }
            }
        }
    }
}
