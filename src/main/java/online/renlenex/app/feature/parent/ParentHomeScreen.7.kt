package online.renlenex.app.feature.parent

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Child
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.appNavyInk

/**
 * Meta line for the current child, followed by a link to that child's record.
 */
@Composable
private fun FlowRowScope.ChildHeadContent(
    child: Child?,
    showCampus: Boolean,
    scheme: ColorScheme,
    onOpenRecord: (Long) -> Unit,
) {
    Text(
        childMeta(child, showCampus),
        color = scheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // The record link needs a studentId, so it is shown only when a child is present. The meta
    // text above is shown even when child is null.
    if (child != null) {
        // Link that opens the child's record.
        Text(
            "Record",
            Modifier
                .clip(RoundedCornerShape(6.dp))
                .clickable(role = Role.Button) { onOpenRecord(child.studentId) }
                .padding(horizontal = 2.dp),
            color = appNavyInk(),
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// The linked-child picker list: one selectable pill per child.
@Composable
private fun FlowRowScope.ChildChooserItems(
    children: List<Child>,
    selectedId: Long?,
    onSelect: (Long) -> Unit,
    navy: ColorFamily,
    scheme: ColorScheme,
) {
    // A pill is selected only when its studentId equals selectedId. A null selectedId leaves every
    // pill unselected, and children sharing an id would all show as selected.
    children.forEach { c ->
        val on = c.studentId == selectedId
        // Selected pill uses the navy container; unselected uses the surface
        // with an outline.
        Surface(
            modifier = Modifier
                .clip(CircleShape)
                .selectable(selected = on, onClick = { onSelect(c.studentId) }),
            shape = CircleShape,
            color = if (on) navy.colorContainer else scheme.surface,
            border = BorderStroke(1.dp, if (on) navy.colorContainer else scheme.outlineVariant),
        ) {
            Row(
                Modifier.padding(start = 4.dp, end = 14.dp, top = 4.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar gets the full name, even though the label next to it shows only the
                // first word.
                PersonAvatar(c.name, c.photoUrl, size = 32.dp)
                // Only the first space-separated word is shown, so "Asha Rao" becomes "Asha". A
                // name with no space is shown whole, and one that starts with a space gives an
                // empty label.
                Text(
                    c.name.substringBefore(' '),
                    color = if (on) navy.onColorContainer else scheme.onSurface,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

@Composable
private fun ColumnScope.BalanceCardContent(scheme: ColorScheme) {
    Text(
        "Fees will show here once the school's records load.",
        Modifier.padding(16.dp),
        color = scheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
