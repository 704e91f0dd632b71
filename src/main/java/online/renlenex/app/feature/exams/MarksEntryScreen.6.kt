package online.renlenex.app.feature.exams

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppTextField

// Grade chooser: when there are no grades it shows a single text field for the grade;
// otherwise it shows a horizontally scrolling row of selectable grade chips.
@Composable
private fun GradeChooser(
    value: MarkValue,
    grades: List<String>,
    onGrade: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    if (grades.isEmpty()) {
        // No configured scale — free text grade.
        AppTextField(
            value = value.grade ?: "",
            onValueChange = onGrade,
            label = "Grade",
            enabled = !value.isAbsent(),
            modifier = modifier,
        )
        // Without this return the chip row would also be drawn under the text field.
        return
    }
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        grades.forEach { g ->
            val selected = value.grade.equals(g, ignoreCase = true)
            // The clip comes before the background so the fill follows the rounded corners. The
            // border gets its own shape because the clip doesn't apply to it. While the mark is
            // absent, taps do nothing but the current selection stays highlighted.
            Box(
                modifier = Modifier
                    .heightIn(min = 40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (selected) cs.primaryContainer else cs.surface)
                    .border(
                        BorderStroke(1.dp, if (selected) cs.primaryContainer else cs.outlineVariant),
                        RoundedCornerShape(10.dp),
                    )
                    .clickable(enabled = !value.isAbsent()) { onGrade(g) }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = g,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (selected) cs.onPrimaryContainer else cs.onSurfaceVariant,
                )
            }
        }
    }
}
