package online.renlenex.app.feature.transport

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.appLinkColor

// Card body of a count tile: a one-line label above its value.
@Composable
private fun ColumnScope.countTileContent(label: String, value: String) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Both lines are held to one line, so a long label or value is cut off rather than making
        // the tile taller.
        Text(label, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        Text(value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
    }
}

// Card body of the notice for students billed for transport without a stop.
@Composable
private fun ColumnScope.unplacedNoticeContent(
    count: Int, amber: ColorFamily,
    state: TransportHomeState, onIntent: (TransportHomeIntent) -> Unit,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            "$count billed without a stop",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = amber.onColorContainer,
        )
        Text(
            "Their transport fee was ticked before routes existed. " +
                "Put them on a stop and the old charge ends.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // Without manage rights the notice still shows, but it offers no action.
        if (state.canManage) {
            // clip comes before clickable so the press ripple stays inside the rounded corners.
            // padding comes after, so the 6dp above and below counts as part of the tap area. Zero
            // horizontal padding keeps the link flush with the text above.
            Text(
                "Put on a stop",
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onIntent(TransportHomeIntent.ShowUnplaced) }
                    .padding(horizontal = 0.dp, vertical = 6.dp),
                fontWeight = FontWeight.ExtraBold,
                color = appLinkColor(),
            )
        }
    }
}
