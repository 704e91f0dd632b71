package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.ModalBottomSheetV2

@Composable
private fun RouteCard(
    route: RouteSummary,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // The whole card is one tap target for onClick.
    AppFlatCard(modifier = modifier, onClick = onClick) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Spacing.s10),
            verticalArrangement = Arrangement.spacedBy(Spacing.s6),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s8),
            ) {
                // Weight gives the text column all the width the chip leaves, so a long name is
                // cut with an ellipsis and the chip stays at the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = route.name,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = scheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = "${route.pairCount} student-stop pairs",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
                // The chip only appears when the route is over capacity, so normal rows have no
                // empty chip space.
                if (route.overCapacity) {
                    StatusChip(
                        text = "Over capacity",
                        bg = tints.amber.onColorContainer,
                        fg = Color.White,
                    )
                }
            }
            SeatsBar(
                route = route,
                modifier = Modifier.fillMaxWidth(),
            )
            Row {
                Text(
                    text = "${route.stopCount} stops",
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
                // This is styled like a link but has no click handler of its own. A tap anywhere
                // on the card reaches the card's onClick.
                Text(
                    text = "  ·  Manage stops →",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = tints.sky.onColorContainer,
                )
            }
        }
    }
}

// ================================================================== seats bar

/** Thin progress bar of the route's fill — full and amber past capacity. */
@Composable
private fun SeatsBar(
    route: RouteSummary,
    modifier: Modifier,
) {
    val tints = MaterialTheme.extendedColors.tints
    // Past capacity the bar is pinned to full whatever route.fill holds, so it never reads as
    // partly empty. Progress is passed as a lambda, so it is read when the bar draws.
    val fraction = {
        if (route.overCapacity) 1f else route.fill
    }
    // Only the fill colour changes past capacity.
    androidx.compose.material3.LinearProgressIndicator(
        progress = fraction,
        modifier =
            modifier
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
        color = if (route.overCapacity) tints.amber.onColorContainer else tints.teal.onColorContainer,
        trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        gapSize = 0.dp,
        drawStopIndicator = {},
    )
}

// ================================================================== empty / unplaced

@Composable
private fun NoRoutesYet(state: TransportHomeState) {
    // This is the empty state. Its hint changes with whether any fare bands exist yet.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "No routes yet",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            text =
                when {
                    // A missing overview counts the same as an empty band list, so the fares-first
                    // message also shows before the overview loads.
                    state.overview?.bands.orEmpty().isEmpty() ->
                        "Set the fares first — every stop sits in a fare band." +
                            " Then add a route and its stops."
                    else ->
                        "Add a route, then its stops in pickup order." +
                            " Students are put on a stop from the route or their own record."
                },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * rememberModalBottomSheetState is experimental in Material 3, so the opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun UnplacedSheet(
    state: TransportHomeState,
    onIntent: (TransportHomeIntent) -> Unit,
) {
    // Skipping the partial state makes the sheet open straight to full height.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(
        onDismissRequest = { onIntent(TransportHomeIntent.HideUnplaced) },
        sheetState = sheetState,
    ) {
    Column(
        modifier = Modifier.navigationBarsPadding().padding(bottom = Spacing.s16),
        verticalArrangement = Arrangement.spacedBy(Spacing.s12),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.s20),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Students on no stop",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.weight(1f),
            )
            // The check-year label is left out while overview or its doneYear is null.
            val done = state.overview?.doneYear
            if (done != null) {
                Text(
                    "Check year $done",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        when {
            // Loading is checked before emptiness, so an empty list that is still loading shows
            // the spinner, not the "all placed" message.
            state.unplacedLoading -> CenterBox { AppLoadingIndicator() }
            state.unplaced.isEmpty() ->
                CenterBox {
                    Text(
                        "All active students are on a stop for the check year.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            else ->
                LazyColumn {
                    // Keys come from studentId, so each student may appear only once; a repeated
                    // id makes LazyColumn throw.
                    items(state.unplaced, key = { it.studentId }) { s ->
                        val classSection = remember(s.classId) { "Class ${s.classId}" }
                        // Only null moves on to the next name. Father comes first, then mother,
                        // then a dash when both are null.
                        val parent = remember(s.fatherName, s.motherName) { s.fatherName ?: s.motherName ?: "—" }
                        ListItem(
                            headlineContent = {
                                Text(
                                    s.studentName,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            },
                            supportingContent = {
                                Text(
                                    "$classSection  ·  $parent",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            },
                        )
                    }
                }
        }
    }
    }
}
