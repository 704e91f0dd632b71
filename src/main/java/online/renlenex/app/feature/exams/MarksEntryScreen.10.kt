package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard

@Composable
private fun Chip(
    text: String,
    selected: Boolean,
    background: Color,
    foreground: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(background)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(
            text = text,
            color = foreground,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

// ---------------- paper panel ----------------

// Shows entry progress for the current paper with its absent and below-pass counts.
@Composable
private fun PaperPanel(
    state: MarksEntryState,
    onJump: () -> Unit,
    onFillAbsent: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // With no paper selected the panel draws nothing.
    val paper = state.paper ?: return
    // On split papers the absent count reads the currently selected component's slot; unsplit
    // papers use no slot.
    val slot = if (paper.isSplit) state.component?.id else null
    val entries = state.roster?.entries ?: emptyList()
    // Below-pass count only applies to plain, unsplit papers with numeric marks.
    val below = if (!paper.gradedOnly && !paper.isSplit) {
        entries.count { e ->
            val raw = state.valueOf(e.studentId, paper.id).marks.toDoubleOrNull()
            val pass = paper.passMarks.toDoubleOrNull()
            // Blank or non-numeric marks, or a non-numeric pass mark, are never counted as below
            // pass.
            raw != null && pass != null && raw < pass
        }
    } else 0
    val absentCount = entries.count { state.valueOf(it.studentId, paper.id, slot).isAbsent }
    // Zero total shows an empty bar instead of dividing by zero, and the clamp caps the fraction
    // at 1 if entered ever exceeds total; 12 entered of 40 gives 0.3.
    val pct = if (state.totalHere == 0) 0f else (state.enteredHere.toFloat() / state.totalHere).coerceIn(0f, 1f)

    AppFlatCard(
        modifier = Modifier
            .width(PANEL_WIDTH)
            .padding(start = 4.dp, top = 4.dp, end = 16.dp),
    ) {
        PaperPanelContent(scheme, paper, below, tints, absentCount, state, pct, onJump, onFillAbsent, scope = this)
    }
}
