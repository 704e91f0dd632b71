/*
 * Renders the transport section of a student detail screen from StudentDetailState and reports
 * every user action back as a StudentDetailIntent through onIntent, without changing state itself.
 * StudentTransportCard shows the current assignment or a "doesn't use" message, plus any transport
 * error and any legacy transport charges. Its buttons only send intents. StudentTransportDialogs
 * then reads state flags (transportPickerOpen, confirmStopTransport, stoppingTransport) to show
 * the stop picker or the confirm dialog, so what the buttons lead to depends on those flags being
 * updated in response to the intents.
 */
package online.renlenex.app.feature.students.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.FareBand
import online.renlenex.app.domain.model.StudentService
import online.renlenex.app.domain.model.StudentTransport
import online.renlenex.app.feature.transport.KeyValue
import online.renlenex.app.feature.transport.StopPickerSheet
import online.renlenex.app.feature.transport.periodWord
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.TextButtonV2

/**
 * The student's transport assignment — the route, stop, times, and fare band they pay for —
 * plus a "Change stop" / "Put on a bus" action that asks for the [StopPickerSheet], and a "Stop
 * transport" link that asks for a confirm dialog.
 *
 * The card is gated by [StudentDetailState.canViewTransport]: without it the card renders
 * nothing. The actions show only with [StudentDetailState.canManageTransport].
 *
 * Every legacy `StudentService` transport charge renders as an amber warning line pointing the
 * manager to put the student on a stop to replace it ([LegacyTransportLine]).
 */
@Composable
fun StudentTransportCard(
    state: StudentDetailState,
    onIntent: (StudentDetailIntent) -> Unit,
) {
    // Returning here emits nothing at all, so without view permission even the section frame and
    // the error banner are hidden.
    if (!state.canViewTransport) return
    val scheme = MaterialTheme.colorScheme
    val t = state.transport
    // Legacy charges are taken from services independently of t, so a student can show an
    // assignment and legacy lines together.
    val legacy = state.services.filter(StudentService::isTransport)

    // trailing is null when there is no assignment, so the header shows a price only for assigned
    // students, built from the band amount and the period word of its billing frequency.
    DetailSection(
        title = "Transport",
        trailing = t?.let {
            { Text("${formatInrFull(it.band.amount)} / ${it.band.billingFrequency.periodWord()}",
                style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold) }
        },
    ) {
        // The error banner sits above both branches, so it shows whether or not the student has an
        // assignment.
        state.transportError?.let {
            AppBanner(message = it, type = AppBannerType.Error)
            Spacer(Modifier.height(8.dp))
        }
        if (t == null) {
            Text("Doesn't use school transport.", color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
        } else {
            KeyValue("Route", t.routeName)
            KeyValue("Stop", t.stopName)
            // Each time is included only when non-null. Pickup "07:15" with drop "14:45" gives
            // "Pickup 07:15 · drop 14:45", and drop alone gives "drop 14:45". With neither, the
            // list is empty and joins to "".
            val times = listOfNotNull(t.pickupTime?.let { "Pickup $it" }, t.dropTime?.let { "drop $it" })
                .joinToString(" · ")
            // The blank check is what skips the Times row when both times are null.
            if (times.isNotBlank()) KeyValue("Times", times)
            KeyValue("Fare band", t.band.label)
            // Only the non-null vehicle fields are joined. If all three are null, the Bus row
            // still shows, with an empty value.
            t.vehicle?.let { v ->
                KeyValue("Bus", listOfNotNull(v.registrationNo, v.driverName, v.driverPhone).joinToString(" · "))
            }
            // The Since row is left out whenever isoToDisplayDate returns null for t.since.
            isoToDisplayDate(t.since)?.let { KeyValue("Since", it) }
        }

        // Legacy transport charges from before routes existed. Shown when present so a
        // manager sees they're still being billed, with context to replace them by assigning a stop.
        legacy.forEach { LegacyTransportLine(it, firstName = state.student?.person?.firstName) }

        // Viewing and managing are separate permissions, so a viewer sees the details without any
        // actions.
        if (state.canManageTransport) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both labels send the same intent. The picker receives the current route and stop
                // from StudentTransportDialogs, and that is how an assign and a change differ.
                DetailOutlinedButton(
                    label = if (t == null) "Put on a bus" else "Change stop",
                    icon = Icons.Outlined.DirectionsBus,
                    onClick = { onIntent(StudentDetailIntent.OpenTransportPicker) },
                )
                // The stop link appears only when there is an assignment to stop.
                if (t != null) {
                    DetailLink(
                        label = "Stop transport",
                        onClick = { onIntent(StudentDetailIntent.StopTransportClicked) },
                    )
                }
            }
        }
    }
}

/**
 * The leading Spacer separates each legacy line from whatever precedes it, including another
 * legacy line. A null firstName reads as "them".
 */
@Composable
private fun LegacyTransportLine(service: StudentService, firstName: String?) {
    val amber = MaterialTheme.extendedColors.tints.amber
    Spacer(Modifier.height(8.dp))
    Surface(shape = RoundedCornerShape(10.dp), color = amber.colorContainer, contentColor = amber.onColorContainer) {
        Text(
            "Billed ${formatInrFull(service.amount)} (${service.tierLabel}) from before routes existed — put " +
                "${firstName ?: "them"} on a stop to replace it.",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The sheets/dialogs the card drives: the [StopPickerSheet], and the stop-transport confirm dialog.
 */
@Composable
fun StudentTransportDialogs(
    state: StudentDetailState,
    onIntent: (StudentDetailIntent) -> Unit,
) {
    // orEmpty keeps name as "" when the student or person is not loaded, so the dialog text never
    // prints "null".
    val name = state.student?.person?.fullName.orEmpty()

    if (state.transportPickerOpen) {
        // This return exits the whole composable, so while student is null the confirm dialog
        // below is skipped too, even if confirmStopTransport is set.
        val student = state.student ?: return
        // Pre-select the current assignment in the picker so a move/change starts from where the
        // child is. null when there's no assignment — fresh assign.
        val current = state.transport
        StopPickerSheet(
            studentId = student.id,
            studentName = name,
            currentRouteId = current?.routeId,
            currentStopId = current?.stopId,
            onDismiss = { onIntent(StudentDetailIntent.CloseTransportPicker) },
        )
    }

    // While stoppingTransport is true, an outside dismiss is ignored and Stop is disabled. The
    // Keep button is not gated and still sends CancelStopTransport.
    if (state.confirmStopTransport) {
        AlertDialogV2(
            onDismissRequest = { if (!state.stoppingTransport) onIntent(StudentDetailIntent.CancelStopTransport) },
            confirmButton = {
                TextButtonV2(onClick = { onIntent(StudentDetailIntent.ConfirmStopTransport) }, enabled = !state.stoppingTransport) {
                    Text("Stop")
                }
            },
            dismissButton = {
                TextButtonV2(onClick = { onIntent(StudentDetailIntent.CancelStopTransport) }) { Text("Keep") }
            },
            title = { Text("Stop transport for ${state.student?.person?.firstName ?: "this student"}?") },
            text = { Text("$name won't be billed for transport from the next bill. Bills already issued stay as they are.") },
        )
    }
}

// ─── Previews ───────────────────────────────────────────────────────────────────────────────────

@Preview(widthDp = 400, heightDp = 420)
@Composable
private fun StudentTransportCardPreview() {
    // Preview data with a monthly band, both times and no vehicle, so the trailing price, the
    // Times row and both actions render while the Bus row is hidden.
    val band = FareBand(id = 2L, label = "3–6 km", amount = "1100.00",
        billingFrequency = BillingFrequency.MONTHLY, 0, 0)
    val t = StudentTransport(1L, routeId = 1L, routeName = "Route 1 — Model Town",
        stopId = 12L, stopName = "Sector 32 market", pickupTime = "07:15", dropTime = "14:45",
        band = band, vehicle = null, since = "2026-04-03")
    AppTheme(false) {
        Column(Modifier.padding(16.dp)) {
            StudentTransportCard(
                state = StudentDetailState(transport = t, canViewTransport = true, canManageTransport = true),
                onIntent = {},
            )
        }
    }
}

@Preview(widthDp = 400, heightDp = 300)
@Composable
private fun StudentTransportCardEmptyPreview() {
    // Only canViewTransport is set, and every other field takes StudentDetailState's defaults.
    AppTheme(false) { StudentTransportCard(state = StudentDetailState(canViewTransport = true), onIntent = {}) }
}
