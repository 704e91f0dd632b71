/*
 * Renders the hero card of a class detail screen from a SchoolClass, switching between a
 * side-by-side and a centered header by HeroLayout; the caller picks the layout and whether
 * editing is offered, and the card keeps no state of its own.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.feature.classes.ClassBadge
import online.renlenex.app.feature.classes.GenderBar
import online.renlenex.app.feature.students.detail.HeroLayout
import online.renlenex.app.ui.component.AppFlatCard

// Hero card of the class detail screen. It lays out the badge, the class name and its chips for
// each hero layout, then the teacher strip and, for the column layout, the divider and gender bar.
@Composable
internal fun ClassHero(
    klass: SchoolClass,
    canManage: Boolean,
    onEdit: () -> Unit,
    layout: HeroLayout,
) {
    // Read once so the chips and the divider use the same theme colors.
    val scheme = MaterialTheme.colorScheme
    AppFlatCard {
        // Stacked gets 18.dp padding and every other layout 20.dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(if (layout == HeroLayout.Stacked) 18.dp else 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Chips row, shared by both layouts with a layout-specific arrangement.
            val chips: @Composable (Arrangement.Horizontal) -> Unit = { arrangement ->
                ClassHeroChips(klass, scheme, arrangement)
            }

            when (layout) {
                HeroLayout.Row -> Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // In Row the badge sits beside a weighted column, so the name and chips fill
                    // whatever width the 72.dp badge leaves.
                    ClassBadge(klass, 72.dp)
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        HeroName(klass.label, TextAlign.Start, 24.sp)
                        chips(Arrangement.spacedBy(8.dp))
                    }
                }

                else -> Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Every layout other than Row, both Stacked and Column included, stacks the
                    // badge, name and chips centered.
                    ClassBadge(klass, 72.dp)
                    HeroName(klass.label, TextAlign.Center, 22.sp)
                    // Centering the arrangement keeps a short set of chips under the centered name
                    // rather than at the left edge.
                    chips(Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally))
                }
            }

            // Shown in every layout; canManage and onEdit pass through unchanged.
            ClassTeacherStrip(klass, canManage, onEdit)

            // Only Column ends with the gender split, so Stacked shares the centered header but
            // stops at the teacher strip.
            if (layout == HeroLayout.Column) {
                HorizontalDivider(color = scheme.surfaceVariant)
                GenderBar(klass.maleCount, klass.femaleCount)
            }
        }
    }
}
