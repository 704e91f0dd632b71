/*
 * Builds the roll-call landing page. The stateful screen collects state from its view model, asks
 * for a refresh through RefreshOnRequest, and passes the state to a stateless content composable.
 * That composable turns the closure and count fields into a status text and colour pair for each
 * card. It shows the staff card only when the state's canMarkStaff flag is true. While loading is
 * true, each card shows a shimmer bar in place of its status line.
 */
package online.renlenex.app.feature.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.SectionBody
import online.renlenex.app.ui.component.SectionPageHeader
import org.koin.compose.viewmodel.koinViewModel

/**
 * Attendance: a roll-call landing that routes to the student and staff screens.
 * The staff card appears only when the state allows marking staff. Each card can
 * show a small "what's still to mark" hint. Content is width-clamped for readability.
 */
@Composable
fun AttendanceHomeScreen(
    wide: Boolean,
    canMarkStaff: Boolean,
    onStudentAttendance: () -> Unit,
    onStaffAttendance: () -> Unit,
    viewModel: AttendanceHomeViewModel = koinViewModel(),
) {
    // collectAsState recomposes this screen each time the view model emits a new state, so the
    // cards always reflect the latest counts.
    val state by viewModel.state.collectAsState()

    // The lambda only sends the Refresh intent. When it runs is decided inside RefreshOnRequest.
    RefreshOnRequest { viewModel.onIntent(AttendanceHomeIntent.Refresh) }

    // The content composable depends only on the state and the two callbacks, not on the view
    // model.
    AttendanceHomeContent(
        state = state,
        onStudentAttendance = onStudentAttendance,
        onStaffAttendance = onStaffAttendance,
    )
}

@Composable
internal fun AttendanceHomeContent(
    state: AttendanceHomeState,
    onStudentAttendance: () -> Unit,
    onStaffAttendance: () -> Unit,
) {
    // These tints supply the ColorFamily paired with each status text. Amber marks outstanding
    // work, teal marks done, and plum marks a closed school day.
    val tints = MaterialTheme.extendedColors.tints
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 32.dp),
    ) {
        // The subtitle is the label that rollCallDayLabel produces for the date returned by
        // attendanceToday().
        SectionPageHeader(
            title = "Roll call",
            subtitle = rollCallDayLabel(attendanceToday()),
        )
        // The cards sit in a body no wider than 840dp, however wide the screen is.
        SectionBody(maxWidth = 840.dp) {
            // Student line: a closed day overrides; otherwise the day's class progress.
            val studentLine = when {
                state.closedToday != null -> "${state.closedToday.name} — school closed today" to tints.plum
                // A line appears only when both counts are present; if either is null, the branch
                // falls through to no line. With ownClasses true, 2 not taken of 5 gives "2 of
                // your 5 classes not taken yet" in amber. With 0 not taken of 5 and ownClasses
                // false, it gives "All 5 classes taken" in teal.
                state.classesNotTaken != null && state.classesToday != null -> {
                    val n = state.classesNotTaken
                    if (n > 0) {
                        val msg = if (state.ownClasses) "$n of your ${state.classesToday} classes not taken yet" else "$n of ${state.classesToday} classes not taken yet"
                        msg to tints.amber
                    } else {
                        val msg = if (state.ownClasses) "Your classes are done for today" else "All ${state.classesToday} classes taken"
                        msg to tints.teal
                    }
                }
                else -> null
            }
            RollCallCard(
                icon = Icons.Outlined.Groups,
                tint = tints.teal,
                title = "Students",
                subtitle = "Mark a class for a day",
                line = studentLine,
                loading = state.loading,
                onClick = onStudentAttendance,
            )
            // The staff card depends on the flag carried in the state, so it appears or disappears
            // with each emitted state.
            if (state.canMarkStaff) {
                // A null total or a null unmarked count leaves the card without a status line.
                // With 3 unmarked of 10 the line reads "3 of 10 not marked yet" in amber. With 0
                // unmarked and 2 away it reads "All 10 marked · 2 not in" in teal. A null or zero
                // away count drops the suffix.
                val staffLine = if (state.staffTotal != null) {
                    val unmarked = state.staffUnmarked
                    when {
                        unmarked == null -> null
                        unmarked > 0 -> "$unmarked of ${state.staffTotal} not marked yet" to tints.amber
                        else -> {
                            val away = state.staffAway
                            val sub = if (away != null && away > 0) " · $away not in" else ""
                            "All ${state.staffTotal} marked$sub" to tints.teal
                        }
                    }
                } else null
                RollCallCard(
                    icon = Icons.Outlined.Badge,
                    tint = tints.navy,
                    title = "Staff",
                    subtitle = "Mark employees for a day",
                    line = staffLine,
                    loading = state.loading,
                    onClick = onStaffAttendance,
                )
            }
        }
    }
}

/** One entry point: soft icon badge, title + subtitle, and an optional status line (shimmer while loading). */
@Composable
private fun RollCallCard(
    icon: ImageVector,
    tint: ColorFamily,
    title: String,
    subtitle: String,
    line: Pair<String, ColorFamily>?,
    loading: Boolean,
    onClick: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // The whole card is the click target, so the arrow icon has no handler of its own.
    AppFlatCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AuthBadge(icon = icon, color = tint, size = 48.dp)
                // weight(1f) gives the text column all the width left over by the badge and arrow,
                // so the arrow stays at the trailing edge.
                Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, color = cs.onSurface)
                    Text(subtitle, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                }
                // The arrow is decorative, so its null contentDescription keeps accessibility
                // services from announcing it.
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant.copy(alpha = 0.6f),
                )
            }
            // Loading wins over any status line: a placeholder bar 60% of the card width and 14dp
            // tall stands in for the text until loading clears.
            if (loading) {
                AppShimmerHost {
                    Box(Modifier.fillMaxWidth(0.6f).height(14.dp).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(4.dp)))
                }
            } else if (line != null) {
                // The text takes the onColorContainer shade of the ColorFamily paired with it, so
                // amber, teal or plum follow the case chosen by the caller.
                Text(
                    line.first,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.ExtraBold,
                    color = line.second.onColorContainer,
                )
            }
        }
    }
}
