package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors

// Draws each upload step as a numbered or checked circle, joined by divider lines.
@Composable
private fun StepTracker(current: BulkStep) {
  val cs = MaterialTheme.colorScheme
  val tints = MaterialTheme.extendedColors.tints
  Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    BulkStep.entries.forEachIndexed { i, step ->
      val done = step.ordinal < current.ordinal
      val active = step == current
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        // The minimum size keeps a one-digit circle at least 24dp; wider content stretches the
        // clip into a pill rather than overflowing.
        Box(
          modifier =
            Modifier.sizeIn(minWidth = 24.dp, minHeight = 24.dp)
              .clip(CircleShape)
              .background(
                color =
                  when {
                    done -> tints.teal.onColorContainer
                    active -> tints.navy.onColorContainer
                    else -> cs.surfaceContainerHigh
                  },
              ),
          contentAlignment = Alignment.Center,
        ) {
          if (done) {
            Icon(
              Icons.Filled.Check,
              contentDescription = "Done",
              tint = cs.surface,
              modifier = Modifier.padding(4.dp).size(14.dp),
            )
          } else {
            // Steps are numbered from 1, so the first entry shows "1".
            Text(
              (i + 1).toString(),
              style = MaterialTheme.typography.labelMedium,
              color = if (active) cs.surface else cs.onSurfaceVariant,
              fontWeight = FontWeight.ExtraBold,
              modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            )
          }
        }
        Text(
          step.label,
          style = MaterialTheme.typography.labelLarge,
          color = if (active || done) cs.onSurface else cs.onSurfaceVariant,
          fontWeight = if (active || done) FontWeight.ExtraBold else FontWeight.SemiBold,
          maxLines = 1,
        )
      }
      // A connector goes only between steps, never after the last. weight(1f) lets all connectors
      // share the leftover row width equally while steps keep their natural width.
      if (i != BulkStep.entries.lastIndex) {
        Box(
          modifier =
            Modifier.weight(1f)
              .padding(horizontal = 10.dp, vertical = 0.dp)
              .height(1.dp)
              .background(cs.surfaceVariant)
        )
      }
    }
  }
}
