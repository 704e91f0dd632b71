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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.LocalBadgeTints
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.TextButtonV2

// Progress panel of the paper: "{entered} of {total} entered" with a
// percentage and bar, the below-pass and absent figures, the inline
// "next student" shortcuts, the save indicator and the submit hints.
@Composable
private fun PaperPanel(state: MarksEntryState, onJump: () -> Unit, onFillAbsent: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val paper = state.activePaper
    val tints = LocalBadgeTints.current
    // Guards against a zero total so an empty paper shows 0% rather than dividing by zero. The
    // clamp keeps the bar and percentage within 0–100 if the entered count ever exceeds the total.
    // Example: 12 of 40 gives 0.3.
    val fraction =
        if (state.totalHere > 0) (state.enteredHere.toFloat() / state.totalHere).coerceIn(0f, 1f)
        else 0f
    // A student with no mark counts as not below pass, so absent or unentered students never add
    // to this figure.
    val below = state.rested.count { it.mark?.isBelowPass(paper) ?: false }
    val absent = state.rested.count { it.absent }

    AppFlatCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "PROGRESS",
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "${state.enteredHere} of ${state.totalHere} entered",
                    modifier = Modifier.weight(1f),
                    color = scheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.ExtraBold,
                )
                // toInt truncates, so 39 of 40 (97.5) shows 97%, and 100% appears only when the
                // fraction reaches exactly 1.
                Text(
                    text = "${(fraction * 100).toInt()}%",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(scheme.surfaceContainerHigh),
            ) {
                // The inner bar's width is the same fraction as the percentage text. At 0 it has
                // no width and only the track shows.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(fraction)
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(tints.teal.onColorContainer),
                )
            }
            // "Below pass" is hidden for graded-only and split papers.
            if (!paper.gradedOnly && !paper.isSplit()) {
                Figure(
                    label = "Below pass",
                    value = below.toString(),
                    valueColor =
                        if (below > 0) tints.amber.onColorContainer
                        else null, // null → onSurface
                )
            }
            // Unlike "Below pass", the absent count is shown for every paper, including
            // graded-only and split ones.
            Figure(label = "Absent", value = absent.toString())

            // Shortcuts for the next unmarked student, only while editable.
            if (state.editable && state.nextUnmarkedName != null) {
                // Both buttons appear only when there is a next unmarked name to show, so they are
                // never offered once the paper is full.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Next: ${state.nextUnmarkedName}",
                        modifier = Modifier.weight(1f),
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    TextButtonV2(onClick = onJump) { Text("Mark next") }
                    TextButtonV2(onClick = onFillAbsent) { Text("Absent") }
                }
            }

            // Receives the size of state.dirty as a count, not the entries themselves.
            SaveIndicator(state.saveState, state.dirty.size)

            // Submit hints, shown until the paper is submitted or the class published.
            if (!state.classPublished && !state.paperSubmitted) {
                Text(
                    text =
                        "After you submit, the office checks and publishes. " +
                            "Need a change later? Ask the office.",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Shown until every student has a mark or AB.
                if (!state.paperComplete) {
                    Text(
                        text = "Every student needs a mark or AB before you can submit.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
