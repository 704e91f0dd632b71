package online.renlenex.app.feature.staff

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.HowToReg
import androidx.compose.material.icons.outlined.PersonOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.core.util.formatCount
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppStatTile

/**
 * Lays out four staff tiles in two columns, filled from today's summary when it is loaded.
 */
@Composable
private fun StaffTileGrid(
    state: StaffListState,
    today: DashboardSummary?,
    onIntent: (StaffListIntent) -> Unit,
) {
    val tints = rememberBadgeTints()
    // Loaded summaries count teachers plus non-teaching staff, so 12 teachers and 5 others give
    // 17.
    val total = today?.let { it.teachers + it.nonTeaching } ?: state.totalStaff.toLong()
    // Zero both before the summary loads and when no roll is marked, so the caption reads "Roll
    // not taken yet" in either case.
    val marked = today?.staffRollMarkedToday ?: 0L
    // Stays null when the summary gives no present count, so the tile shows a dash instead of
    // zero.
    val present = today?.presentStaffToday

    // Each cell receives its modifier from the grid; values stay empty until today's summary is loaded.
    DashboardGrid.StatTilesTwoColumn(
        { m ->
            AppStatTile(
                Icons.Outlined.Groups,
                tints.navy,
                "On staff",
                today?.let { formatCount(total) },
                today?.let { onStaffCaption(it.teachers, total) },
                m,
            )
        },
        { m ->
            AppStatTile(
                Icons.Outlined.HowToReg,
                MaterialTheme.extendedColors.success,
                "In today",
                today?.let { present?.let { formatCount(it) } ?: "\u2014" },
                if (marked > 0L) {
                    // With 9 present of 11 marked this reads "9 of 11 marked", and the "Not in"
                    // tile shows 2.
                    formatCount(present ?: 0L) + " of " + formatCount(marked) + " marked"
                } else {
                    "Roll not taken yet"
                },
                m,
            )
        },
        { m ->
            // Staff whose roll is marked but who are not present; tapping opens the absent list.
            AppStatTile(
                Icons.Outlined.PersonOff,
                tints.amber,
                "Not in",
                today?.let { formatCount((marked - (present ?: 0L)).coerceAtLeast(0L)) },
                "See who \u2192",
                m,
                valueColor = tints.amber.onColorContainer,
                onClick = remember(onIntent) { { onIntent(StaffListIntent.AbsentStaffRequested) } },
            )
        },
        { m ->
            AppStatTile(
                Icons.Outlined.EventBusy,
                tints.plum,
                "On leave",
                today?.let { formatCount(it.staffExcludedToday ?: 0L) },
                "Leave and week offs",
                m,
            )
        },
    )
}
