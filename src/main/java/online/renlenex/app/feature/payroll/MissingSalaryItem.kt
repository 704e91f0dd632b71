/*
 * Renders one tappable row of a lazy staff list. The index picks a StaffRef from the held list,
 * and the row shows its name above its designation label with a trailing arrow. A tap passes that
 * same StaffRef to onOpenStaff.
 */
package online.renlenex.app.feature.payroll

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.designationLabel
import online.renlenex.app.domain.model.StaffRef

internal class MissingSalaryItem(
    private val items: List<StaffRef>,
    private val onOpenStaff: (StaffRef) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
            // index must lie within the bounds of items; an out-of-range index throws from this
            // lookup.
            val s = this.items[index]
            // Keyed on both the callback and the entry, so the same click lambda is reused across
            // recompositions until either changes.
            val onClick = remember(onOpenStaff, s) { { onOpenStaff(s) } }
            Row(
                Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text all the width the icon leaves, which pins the arrow to
                // the row's end.
                Column(Modifier.weight(1f)) {
                    Text(s.name, style = MaterialTheme.typography.bodyLarge)
                    Text(
                        designationLabel(s.designation),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The null contentDescription keeps this decorative arrow from being announced;
                // the click belongs to the whole row.
                Icon(
                    Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Drawn after every row, including the last.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
