/*
 * Lays out the class detail body by reading the available width and choosing one of three
 * arrangements: two side-by-side scrolling panes, one scrolling column split into two sub-columns,
 * or one scrolling column of stacked sections. The caller passes each section as a composable
 * slot, and every branch calls each slot exactly once, so only placement and order differ. The
 * roster slot alone receives a number, its column count, which shrinks as the layout narrows. Only
 * the hero is built here, from the class, the manage flag and the edit callback.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.stacksProfileHeader
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.feature.students.detail.DETAIL_TWO_PANE_MIN_WIDTH
import online.renlenex.app.feature.students.detail.HeroLayout

// Body of the class detail screen: two independently scrolling panes when the
// space is wide enough, otherwise a single scrolling column.
@Composable
private fun BoxWithConstraintsScope.classBodyContent(
    klass: SchoolClass,
    canManage: Boolean,
    onEdit: () -> Unit,
    subjects: @Composable () -> Unit,
    fees: @Composable () -> Unit,
    roster: @Composable (columnCount: Int) -> Unit,
    timetable: @Composable () -> Unit,
    homework: @Composable () -> Unit,
    transport: @Composable () -> Unit,
) {
    // Keeps the last card of each scrolling pane clear of the bottom system bars.
    val bottom = Modifier.windowInsetsPadding(
        WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom),
    )
    // maxWidth comes from the enclosing BoxWithConstraints, so the branch is chosen again whenever
    // the incoming constraints change.
    when {
        // The outer Row fills the screen and does not scroll itself. Each pane below keeps its own
        // remembered scroll state, which is what lets the panes scroll independently.
        maxWidth >= DETAIL_TWO_PANE_MIN_WIDTH -> Row(
            Modifier.fillMaxSize().padding(horizontal = 28.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Left pane: the hero followed by the subjects.
            Column(
                Modifier.width(340.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(top = 4.dp, bottom = 20.dp)
                    .then(bottom),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The left pane is fixed at 340dp, so the hero always uses its column layout here,
                // whatever the total width.
                ClassHero(klass, canManage, onEdit, layout = HeroLayout.Column)
                subjects()
            }
            // The right pane takes all the width left after the 340dp pane, the 28dp side padding
            // on each side and the 20dp gap.
            Column(
                Modifier.weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(top = 4.dp, bottom = 20.dp)
                    .then(bottom),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Fees span the full pane width above the roster and the
                // operations tiles.
                fees()
                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Roster and operations share the row in a 1.4 to 1 ratio. For example, in a
                    // 614dp row the 14dp gap leaves 600dp, giving the roster 350dp and the tiles
                    // 250dp.
                    Column(
                        Modifier.weight(1.4f),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) { roster(8) }
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        timetable()
                        homework()
                        transport()
                    }
                }
            }
        }
        else -> {
            // The same stacking flag picks the hero layout and narrows the side padding from 28dp
            // to 16dp.
            val stacked = stacksProfileHeader(maxWidth)
            val pad = if (stacked) 16.dp else 28.dp
            // Split the content into two columns from 640dp up.
            val twoCol = maxWidth >= 640.dp
            // Padding comes after verticalScroll, so it sits inside the scrolled content. The 20dp
            // gap and the bottom inset scroll into view after the last card instead of clipping
            // it.
            Column(
                Modifier.fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = pad, top = 4.dp, end = pad, bottom = 20.dp)
                    .then(bottom),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                ClassHero(
                    klass,
                    canManage,
                    onEdit,
                    if (stacked) HeroLayout.Stacked else HeroLayout.Row,
                )
                // For example, a 700dp width that is still below the two-pane threshold takes this
                // branch and gives the roster 5 columns. Below 640dp the layout falls to the
                // single list, and the roster gets 4 columns.
                if (twoCol) {
                    // Fees and roster on the left; curriculum and operations on the right.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Both sub-columns weigh 1f, so each gets half of the width left after the
                        // 14dp gap.
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                            fees()
                            roster(5)
                        }
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                            subjects()
                            timetable()
                            homework()
                            transport()
                        }
                    }
                } else {
                    // At the narrowest widths every section stacks in one column: fees and roster
                    // first, then subjects and the operations tiles.
                    fees()
                    roster(4)
                    subjects()
                    timetable()
                    homework()
                    transport()
                }
            }
        }
    }
}
