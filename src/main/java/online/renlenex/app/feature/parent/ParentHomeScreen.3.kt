package online.renlenex.app.feature.parent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Child
import online.renlenex.app.ui.component.appNavyInk

/**
 * One-line context for a child: class, roll number, admission number and (optionally) campus,
 * joined with " · ". Falls back to a placeholder when nothing is recorded.
 */
private fun childMeta(child: Child?, showCampus: Boolean): String {
    if (child == null) return "No child selected"
    // listOfNotNull drops missing class, roll and campus, and a blank admission number becomes
    // null too, so no empty segments appear.
    val parts = listOfNotNull(
        child.className?.let { "Class $it" },
        child.rollNo?.let { "Roll $it" },
        child.admissionNo.takeIf { it.isNotBlank() },
        if (showCampus) child.campusName else null,
    )
    // An empty list joins to "" and shows the placeholder. Class "5", roll 12, blank admission
    // number and no campus gives "Class 5 · Roll 12".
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
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = child?.name ?: "—",
                // Navy ink on light backgrounds, the theme's on-surface colour otherwise.
                color = appNavyInk().takeIf { scheme.background.luminance() >= 0.5f } ?: scheme.onSurface,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
                content = {
                    Text(text = childMeta(child, showCampus), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    if (child != null && child.isLinked && (child.rollNo != null || child.className != null)) {
                        // Kept as one FlowRow item so the separator and the link wrap to a new
                        // line together and a lone " · " never ends a line. Reached only for a
                        // linked child with a roll number or class.
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text(
                                text = " · ",
                                color = scheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 1,
                            )
                            // Padding comes after clickable, so the 10dp extends the tap area
                            // vertically without moving the link's text.
                            Text(
                                text = "Short record",
                                color = scheme.primary,
                                style = MaterialTheme.typography.bodySmall,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.clickable { onOpenRecord(child.id) }.padding(vertical = 10.dp),
                            )
                        }
                    }
                },
            )
        }
        // With zero or one child there is nothing to switch between, so no chooser is shown.
        if (children.size > 1) ChildChooser(children, selectedId, onSelect)
    }
}
