package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppNavRowContent
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * Shared by every preview below: one child with no upcoming events, no last payment and a single
 * report card. Every Loadable is Ready, so no preview shows a loading or error state.
 */
val previewState: ParentState =
    ParentState(
        family = Loadable.Ready(previewParentFamily),
        selected =
            Loadable.Ready(
                SelectedChild(
                    overview =
                        Loadable.Ready(
                            ChildOverview(child = previewChildOverview, upcomingEvents = emptyList(), lastPaid = null),
                        ),
                    attendance = Loadable.Ready(previewAttendance),
                    reportCards = Loadable.Ready(listOf(previewReportCard)),
                ),
            ),
    )

@Preview
@Composable
private fun ParentHomePreview() {
    val state = previewState
    AppTheme(false) {
        ParentHomeContent(
            state = state,
            snackbarHost = {},
            toggleDarkRequested = {},
            toggleMarathiRequested = {},
            logoutRequested = {},
            onIntent = {},
        )
    }
}

@Preview
@Composable
private fun ParentHomeSettledPreview() {
    val state = previewState
    // Same state as ParentHomePreview; only the AppTheme argument differs.
    AppTheme(true) {
        ParentHomeContent(
            state = state,
            snackbarHost = {},
            toggleDarkRequested = {},
            toggleMarathiRequested = {},
            logoutRequested = {},
            onIntent = handler@{},
        )
    }
}

@FontScalePreviews
@Composable
private fun ParentHomeFontScalePreview() {
    val state = previewState
    // Renders with AppTheme(false) once per font scale declared by FontScalePreviews.
    AppTheme(false) {
        ParentHomeContent(
            state = state,
            snackbarHost = {},
            toggleDarkRequested = {},
            toggleMarathiRequested = {},
            logoutRequested = {},
            onIntent = handler@{},
        )
    }
}

/**
 * Picks a child: emits [ParentIntent.ChildSelected] for the given id.
 */
private fun ((ParentIntent) -> Unit).childSelected(childId: Long) {
    // Invokes the receiver lambda itself, so a caller writes onIntent.childSelected(id).
    this(ParentIntent.ChildSelected(childId))
}

/**
 * Asks for the record of the given child: emits [ParentIntent.ChildRecordRequested].
 */
private fun ((ParentIntent) -> Unit).childRecordRequested(childId: Long) {
    this(ParentIntent.ChildRecordRequested(childId = childId))
}

/**
 * The remembered onOpen is rebuilt only when onIntent changes, so AttendanceTile gets the same
 * lambda across recompositions.
 */
@Composable
private fun AttendanceTileSection(state: ParentState, onIntent: (ParentIntent) -> Unit, modifier: Modifier) {
    // Opening the tile switches to the attendance tab.
    val onOpen = remember(onIntent) { { onIntent(ParentIntent.TabSelected(ParentTab.ATTENDANCE)) } }
    AttendanceTile(attendance = state.attendance, modifier = modifier, onOpen = onOpen)
}

@Composable
private fun ResultTileSection(state: ParentState, onIntent: (ParentIntent) -> Unit, modifier: Modifier) {
    ResultTile(state = state, onIntent = onIntent, modifier = modifier)
}

/**
 * One report-card row. A complete card shows its percentage and grade; an incomplete one says
 * marking is not finished.
 */
@Composable
private fun ColumnScope.ReportCardRow(card: ReportCard) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val plum = MaterialTheme.extendedColors.tints.plum
        val title = "Report card ${card.academicYear}"
        // isIncomplete is checked first, so an incomplete card never shows its percentage or
        // grade, whatever they hold.
        val subtitle =
            if (card.isIncomplete) {
                "Marking not finished"
            } else {
                // listOfNotNull drops a null grade, so the subtitle reads "82%" without a grade
                // and "82% · A" with one, joined by a middle dot.
                listOfNotNull(
                    "${card.percentage}%",
                    card.grade,
                ).joinToString(separator = " \u00b7 ")
            }
        AppNavRowContent(
            icon = Icons.Outlined.WorkspacePremium,
            tint = plum,
            title = title,
            subtitle = subtitle,
        )
    }
}
