package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.AuthBadge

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
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // CenterVertically lines up the 28 dp badge with the label text.
        Row(verticalAlignment = Alignment.CenterVertically, 
            horizontalArrangement = Arrangement.spacedBy(8.dp)){
            AuthBadge(icon = icon, tone = tone, size = 28.dp)
            Text(
                label,
                style = MaterialTheme.typography.labelLarge,
                color = scheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold
            )
        }
        // Only the value keeps the default content colour and the heaviest weight; label and
        // caption both use onSurfaceVariant so the figure stands out.
        Text(
            value,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold
        )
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
    // Both entry kinds send their click to onSeeAll and pass highlight = false, so tapping a row
    // here never opens that one conversation or notice, and no row is highlighted.
    when (entry) {
        is InboxEntry.Conversation ->
            ConversationRow(entry.conversation, highlight = false, onClick = onSeeAll)

        is InboxEntry.Notice ->
            InboxRow(entry.message, highlight = false, onClick = onSeeAll)
    }
}
