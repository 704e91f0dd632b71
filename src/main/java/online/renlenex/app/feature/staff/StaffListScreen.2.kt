package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.twotone.Assignment
import androidx.compose.material.icons.twotone.Videocam
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatCount
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppStableSlot
import online.renlenex.app.ui.component.AppToggleChipRow

@Composable
private fun StaffTiles(state: StaffListState, onIntent: (StaffListIntent) -> Unit) {
    // A stable slot sized from the sample holds the place until today's summary lands.
    AppStableSlot(
        ready = state.today,
        sample = TODAY_SIZING_SAMPLE,
        placeholder = {
            RegistrarTileRowSkeleton(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
            )
        },
        content = { today ->
            StaffTileGrid(state = state, today = today, onIntent = onIntent)
        }
    )
}

/** Wide-valued summary used to size the slot before today's data arrives. */
private val TODAY_SIZING_SAMPLE = DashboardSummary(
    studentsTotal = 0L,
    studentsActive = 888L,
    feesCollectedToday = null,
    feesDueToday = null,
    feesOverdue = null,
    staffTotal = 8888L,
    staffMarkedToday = 0L,
    staffPresentToday = 8888L,
    staffTeachersTotal = 8888L,
)

// The teacher/other caption rides the total tile's subtitle (secondaryText).
@Composable
private fun StaffTileGrid(
    state: StaffListState,
    today: DashboardSummary?,
    onIntent: (StaffListIntent) -> Unit
) {
    val tints = MaterialTheme.extendedColors.tints
    // Until today's summary arrives, the total falls back to the count in the list state and the
    // marked count to zero.
    val total = today?.staffTotal ?: state.total
    val marked = today?.staffMarkedToday ?: 0L
    // Stays null until today's summary arrives, so the marked tile shows no percentage caption
    // before then.
    val present = today?.staffPresentToday
    // Each tile takes its Modifier from the row, so the row decides the tile's size and placement.
    val tiles = listOf<@Composable (Modifier) -> Unit>(
        { m ->
            RegistrarInsightTile(
                label = "Total staff",
                value = formatCount(total),
                icon = Icons.Outlined.Badge,
                tint = tints.staff,
                secondaryText = today?.staffTeachersTotal?.let { onStaffCaption(it, total) },
                modifier = m
            )
        },
        { m ->
            val pct = present?.let { Percent.of(it, marked.toInt()).rounded() }
            RegistrarInsightTile(
                label = "Marked today", value = formatCount(marked),
                icon = Icons.Outlined.Edit,
                secondaryText = pct?.let { "$it% present" },
                modifier = m
            )
        },
        { m ->
            RegistrarInsightTile(
                label = "All Webinars", value = "Open",
                icon = Icons.TwoTone.Videocam, tint = tints.fees,
                onClick = { onIntent(StaffListIntent.OpenWebinar) },
                modifier = m
            )
        },
        { m ->
            RegistrarNavTile(
                label = "Attendance log",
                icon = Icons.TwoTone.Assignment,
                tint = tints.staff,
                modifier = m
            )
        }
    )
    BoxWithConstraints {
        FullWidthTwoByTwoRow(tiles = tiles)
    }
}

/** "884 teachers · 2 others" — teacher/other split of the staff total. */
private fun onStaffCaption(teachers: Long, total: Long): String {
    // Clamped at zero, so a teacher count above the total (say 10 teachers of 8) reads "0 others"
    // rather than a negative number.
    val others = (total - teachers).coerceAtLeast(0L)
    // Only the teacher term switches between singular and plural.
    return "${formatCount(teachers)} ${if (teachers == 1L) "teacher" else "teachers"} · ${formatCount(others)} others"
}

@Composable
private fun StatusChips(state: StaffListState, onIntent: (StaffListIntent) -> Unit, gutter: Dp = 16.dp) {
    // The "All" chip selects null. remember keyed on onIntent keeps the same onSelect lambda
    // across recompositions until onIntent changes.
    AppToggleChipRow(
        listOf("Active" to "ACTIVE", "Inactive" to "INACTIVE", "All" to null),
        selected = state.status,
        gutter = gutter,
        onSelect = remember(onIntent) { { value -> onIntent(StaffListIntent.FilterByStatus(value)) } }
    )
}
