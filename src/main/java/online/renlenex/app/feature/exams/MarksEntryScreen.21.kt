package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.ui.component.TextButtonV2

// Body of the progress card: entered count, progress bar, next-unmarked hint
// and the jump and fill-absent actions.
@Composable
private fun ProgressCardContent(
    scheme: ColorScheme,
    state: MarksEntryState,
    below: Int,
    tints: BadgeTints,
    onJump: () -> Unit,
    onFillAbsent: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight pushes the below-pass count to the right edge.
            Text(
                "${state.enteredHere} of ${state.totalHere} entered",
                modifier = Modifier.weight(1f),
                color = scheme.onSurface,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
            )
            // The amber count appears only when at least one mark is below pass.
            if (below > 0) {
                Text(
                    "$below below pass",
                    color = tints.amber.onColorContainer,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Box(modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(scheme.surfaceContainerHigh)) {
            // The fill width is the entered share of the total, so 12 of 40 gives 0.3. A total of
            // zero gives an empty bar rather than dividing by zero. The share is capped at 1 so
            // the fill never runs past the track.
            Box(
                modifier = Modifier
                    .fillMaxWidth(if (state.totalHere == 0) 0f else (state.enteredHere.toFloat() / state.totalHere).coerceIn(0f, 1f))
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(tints.teal.onColorContainer),
            )
        }
        // The hint and both actions need an editable sheet and a next unmarked student. Once
        // everyone has marks, the whole row is hidden.
        if (state.editable && state.nextUnmarkedName != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name is kept to one ellipsized line and takes the leftover width, so a long
                // name cannot push the buttons off the row.
                Text(
                    "Next: ${state.nextUnmarkedName}",
                    modifier = Modifier.weight(1f),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                TextButtonV2(onClick = onJump) {
                    Text("Jump to student…")
                }
                TextButtonV2(onClick = onFillAbsent) {
                    Text("Fill all absent")
                }
            }
        }
    }
}
