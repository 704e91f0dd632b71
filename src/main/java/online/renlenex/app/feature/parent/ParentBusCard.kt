/*
 * Renders a parent-facing school transport card from a ParentTransport. The header shows the
 * route, the stop and a subtitle of times and vehicle. Below it come an optional amber notice when
 * the bus is skipped now, then one contact row each for driver and attendant. ParentBusCard picks
 * which sections appear from null checks and flags on the model. It hands each contact row to
 * BusLine, which builds the label text and adds a call button. Two previews render previewBus
 * as-is and with the skip notice on.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.platform.canDialPhones
import online.renlenex.app.core.platform.telUri
import online.renlenex.app.domain.model.ParentTransport
import online.renlenex.app.domain.model.skipMonthsLabel
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.SquareIconButton

/**
 * Sample data used only by the previews; the skipped preview copies it with skippedNow set and a
 * longer skipMonths list.
 */
val previewBus = ParentTransport(
    studentId = 1L,
    routeName = "Route 1 — Model Town",
    stopName = "Sector 32 market",
    pickupTime = "07:15",
    dropTime = "14:45",
    vehicleNo = "PB 10 AB 1234",
    driverName = "Arjun Mehta",
    driverPhone = "90000 00001",
    attendantName = "Sunita Rao",
    attendantPhone = "90000 00002",
    skipMonths = listOf(5, 6),
    skippedNow = false,
)

/**
 * Transport card: route + stop, pickup/drop times, vehicle, skip-months note, driver & attendant.
 */
@Composable
fun ParentBusCard(bus: ParentTransport, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    AppFlatCard(modifier = modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The badge uses the same amber tint as the skip notice below, so the two read as
                // related.
                AuthBadge(Icons.Outlined.DirectionsBus, tints.amber, size = 40.dp)
                // weight(1f) lets the text column take the width left after the 40dp badge.
                Column(Modifier.weight(1f)) {
                    Text(
                        "${bus.routeName} · ${bus.stopName}",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    // Only non-null parts are joined with " · ". For example, pickup "07:15", drop
                    // null and vehicle "PB 10 AB 1234" give "Pickup 07:15 · PB 10 AB 1234".
                    val sub = listOfNotNull(
                        bus.pickupTime?.let { "Pickup $it" },
                        bus.dropTime?.let { "Drop $it" },
                        bus.vehicleNo,
                    ).joinToString(" · ")
                    // When pickup, drop and vehicle are all null the joined string is empty, so
                    // the subtitle Text is left out instead of adding an empty line.
                    if (sub.isNotBlank()) {
                        Text(
                            sub,
                            style = MaterialTheme.typography.bodySmall,
                            color = scheme.onSurfaceVariant,
                        )
                    }
                }
            }

            // The notice depends only on skippedNow; a non-empty skipMonths list alone does not
            // show it.
            if (bus.skippedNow) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = tints.amber.colorContainer,
                    contentColor = tints.amber.onColorContainer,
                ) {
                    // When skipMonthsLabel returns null, the sentence ends with a plain period
                    // instead of naming the months.
                    val months = skipMonthsLabel(bus.skipMonths)
                    Text(
                        "No school bus this month" +
                            (months?.let { " — it doesn't run in $it." } ?: "."),
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // A contact row appears if either the name or the phone is present; BusLine copes with
            // the missing one.
            if (bus.driverName != null || bus.driverPhone != null) {
                BusLine("Driver", bus.driverName, bus.driverPhone)
            }
            if (bus.attendantName != null || bus.attendantPhone != null) {
                BusLine("Attendant", bus.attendantName, bus.attendantPhone)
            }
        }
    }
}

@Composable
private fun BusLine(label: String, value: String?, phone: String? = null) {
    val scheme = MaterialTheme.colorScheme
    val uriHandler = LocalUriHandler.current
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Column(Modifier.weight(1f)) {
            // With a name such as "Arjun Mehta" this gives "Arjun Mehta (driver)". With a null
            // name, listOfNotNull drops it and only "Driver" is shown.
            val line = listOfNotNull(value, value?.let { "(${label.lowercase()})" } ?: label)
                .joinToString(" ")
            Text(line, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
            if (phone != null) {
                Text(
                    phone,
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
        }
        // The phone number is still shown as text when canDialPhones is false; only the call
        // button is hidden.
        if (phone != null && canDialPhones) {
            // openUri is wrapped in runCatching so a failure to open the tel: URI is dropped
            // instead of escaping the click handler.
            SquareIconButton(
                icon = Icons.Outlined.Call,
                description = "Call ${label.lowercase()}",
                onClick = { runCatching { uriHandler.openUri(telUri(phone)) } },
            )
        }
    }
}

/**
 * Fixed 400×340dp frame for previewing the card with all fields filled.
 */
@Preview(widthDp = 400, heightDp = 340)
@Composable
private fun ParentBusCardPreview() = AppTheme(false) { ParentBusCard(previewBus) }

/**
 * Sets skippedNow and three months so the amber notice and its month label show in the preview.
 */
@Preview(widthDp = 400, heightDp = 340)
@Composable
private fun ParentBusCardSkippedPreview() =
    AppTheme(false) { ParentBusCard(previewBus.copy(skippedNow = true, skipMonths = listOf(4, 5, 6))) }
