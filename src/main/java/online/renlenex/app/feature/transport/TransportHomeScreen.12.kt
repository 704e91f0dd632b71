package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AuthBadge

@Composable
private fun RouteCardContent(
    route: RouteSummary,
    tints: BadgeTints,
    scheme: ColorScheme,
    cardScope: ColumnScope,
) {
    with(cardScope) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                AuthBadge(Icons.Outlined.DirectionsBus, tints.amber, size = 36.dp)
                // The weight takes the leftover row width, so the badge and capacity tag keep
                // their size and long names ellipsize.
                Column(Modifier.weight(1f)) {
                    Text(route.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // Keeps only the registration and driver values that are present, so "AB12 ·
                    // Ravi" or just "AB12". With no vehicle, both are null, the join is empty, and
                    // the fallback text shows.
                    val sub = listOfNotNull(route.vehicle?.registrationNo, route.vehicle?.driverName).joinToString(" · ").ifBlank { "No vehicle yet" }
                    Text(sub, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                if (route.overCapacity) {
                    AppTag("Over capacity", tints.amber.colorContainer, tints.amber.onColorContainer)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Only a count of exactly 1 drops the "s", so zero reads "0 stops · 0 riders".
                Text(
                    "${route.stops} stop${if (route.stops == 1) "" else "s"} · ${route.students} rider${if (route.students == 1) "" else "s"}",
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                )
                // The seat label and the bar appear only when a vehicle exists; otherwise this
                // prompt takes their place.
                if (route.vehicle == null) {
                    AppGreyTag("Add a vehicle")
                } else {
                    // Over-capacity routes use amber here to match the tag above.
                    Text(
                        route.seatsLabel,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.ExtraBold,
                        color = if (route.overCapacity) tints.amber.onColorContainer else scheme.onSurface,
                    )
                }
            }
            if (route.vehicle != null) {
                SeatsBar(route, Modifier.fillMaxWidth())
            }
        }
    }
}
