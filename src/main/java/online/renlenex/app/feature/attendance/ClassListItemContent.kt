/*
 * Draws one row of a lazy class list. The row is highlighted when its class id equals the selected
 * class id in `state`. Tapping it only sends a `SelectClass` intent through `onIntent`, so the
 * highlight moves once the caller builds this with a new state. After the label it shows whatever
 * `classTag` returns for the class's `classMarks` entry.
 */
package online.renlenex.app.feature.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.theme.ColorFamily

/** One selectable row of the class list, with its optional mark tag. */
internal class ClassListItemContent(
    private val items: List<SchoolClass>,
    private val state: StudentAttendanceState,
    private val family: ColorFamily,
    private val onIntent: (StudentAttendanceIntent) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // `index` must lie within `items`, or the lookup throws.
        val c = items[index]
        val on = state.selectedClassId == c.id
        // Only a selected row gets the family container colour and matching label colour; others
        // stay transparent with onSurface text.
        val containerColor = if (on) family.colorContainer else Color.Transparent
        val labelColor = if (on) family.onColorContainer else MaterialTheme.colorScheme.onSurface
        // `clip` comes before `background` and `clickable`, so the fill and the ripple both keep
        // the 12dp rounded shape. `semantics` exposes the highlight as selected. `padding` is
        // last, so it sits inside the 44dp minimum height.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(containerColor)
                .clickable { onIntent(StudentAttendanceIntent.SelectClass(c.id)) }
                .semantics { selected = on }
                .heightIn(min = 44.dp)
                .padding(horizontal = 10.dp, vertical = 8.dp),
        ) {
            // `weight(1f)` gives the label the width the tag leaves, so long labels ellipsize
            // rather than push the tag off the row.
            Text(
                c.label,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (on) FontWeight.ExtraBold else FontWeight.SemiBold,
                color = labelColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // A null from `classTag` draws nothing after the label.
            classTag(state.classMarks[c.id])?.invoke()
        }
    }
}
