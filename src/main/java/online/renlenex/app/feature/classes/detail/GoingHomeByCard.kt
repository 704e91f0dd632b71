/*
 * Renders a class's transport summary as a Compose section. It takes a ClassTransport: the header
 * shows the bus-rider count, each route becomes a row listing its stops and riders, and a last row
 * counts the walkers. Per-route rider totals and the shortened name lists are computed during
 * composition from the route and stop lists, not read from stored counts. The two previews render
 * it with sample data and with an empty transport.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ClassRider
import online.renlenex.app.domain.model.ClassRoute
import online.renlenex.app.domain.model.ClassStop
import online.renlenex.app.domain.model.ClassTransport
import online.renlenex.app.feature.students.detail.DetailBadge
import online.renlenex.app.feature.students.detail.DetailRow
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.scaledByFont

/**
 * "Going home by" section on the class detail: the class's bus riders grouped by the
 * route and stop they use, plus a row for students who go home another way.
 */
@Composable
fun GoingHomeByCard(transport: ClassTransport, className: String?) {
    // Read once here and captured by the nested lambdas below, so every row uses the same scheme
    // and tint set.
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // The trailing slot gets a lambda only when riders > 0. Otherwise null is passed, so a class
    // with no riders shows no count text.
    DetailSection(
        title = "Going home by",
        trailing = if (transport.riders > 0) {
            {
                // For example, riders 9 and students 42 gives "9 of 42 by bus".
                Text(
                    "${transport.riders} of ${transport.students} by bus",
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
        } else {
            null
        },
    ) {
        // With no routes, only this message is shown, so the walkers row inside the else branch is
        // never reached even if walkers > 0. A null className falls back to "this class".
        if (transport.routes.isEmpty()) {
            Text(
                "Nobody in ${className ?: "this class"} uses school transport.",
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurfaceVariant,
            )
        } else {
            // The count is summed from the stop rider lists, not taken from transport.riders. In
            // the preview, Route 1 has 1 + 2 = 3, so its subtitle is "3 students · PB 10 AB 1234".
            // listOfNotNull drops a null vehicleNo, and then the subtitle is just the count with
            // no separator.
            transport.routes.forEach { route ->
                val riderCount = route.stops.sumOf { it.students.size }
                DetailRow(
                    title = route.routeName,
                    subtitle = listOfNotNull(
                        "$riderCount ${if (riderCount == 1) "student" else "students"}",
                        route.vehicleNo,
                    ).joinToString(" · "),
                    leading = { DetailBadge(Icons.Outlined.DirectionsBus, tints.teal) },
                    below = {
                        // Stop-by-stop breakdown of the route: drop time, stop name, riders.
                        Column(
                            modifier = Modifier.padding(top = 6.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Stops are drawn in the order the list holds them, since nothing here
                            // sorts them by time.
                            route.stops.forEach { stop ->
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // A null dropTime shows a dash. The minimum width is scaled by
                                    // font size, which keeps the time column aligned across rows
                                    // as text grows, and maxLines = 1 stops a long time from
                                    // wrapping.
                                    Text(
                                        stop.dropTime ?: "—",
                                        style = MaterialTheme.typography.labelMedium,
                                        fontWeight = FontWeight.Bold,
                                        color = scheme.onSurface,
                                        maxLines = 1,
                                        modifier = Modifier.widthIn(min = 44.dp.scaledByFont()),
                                    )
                                    // The weight gives this column the width left after the time,
                                    // so long stop names and rider lists wrap inside it instead of
                                    // pushing past the row.
                                    Column(
                                        Modifier.weight(1f),
                                    ) {
                                        Text(
                                            stop.name,
                                            style = MaterialTheme.typography.bodySmall,
                                            fontWeight = FontWeight.Bold,
                                            color = scheme.onSurface,
                                        )
                                        // Up to three riders by name; past that, the first two
                                        // and a count of the rest.
                                        Text(
                                            riderNames(stop.students),
                                            style = MaterialTheme.typography.bodySmall,
                                            color = scheme.onSurfaceVariant,
                                        )
                                    }
                                }
                            }
                        }
                    },
                )
            }
            // This row appears only when some students go home another way, and the wording
            // switches between singular and plural at exactly 1.
            if (transport.walkers > 0) {
                DetailRow(
                    title = "Picked up / walk",
                    subtitle = "${transport.walkers} ${if (transport.walkers == 1) "student goes" else "students go"} home another way",
                    leading = { DetailBadge(Icons.Outlined.Home, tints.navy) },
                )
            }
        }
    }
}

/**
 * Lists of 0 to 3 riders join every name, and an empty list gives an empty string. Larger lists
 * keep two names and count the rest, so four riders give "A, B and 2 more" and "and 1 more" can
 * never appear. Route 3's six riders render as "Bhavya Jain, Rohit Das and 4 more".
 */
private fun riderNames(students: List<online.renlenex.app.domain.model.ClassRider>): String =
    if (students.size <= 3) students.joinToString(", ") { it.name }
    else "${students.take(2).joinToString(", ") { it.name }} and ${students.size - 2} more"

// ── Previews ───────────────────────────────────────────────────────────────────────────

val previewClassTransport = ClassTransport(
    classId = 1,
    students = 42,
    riders = 9,
    routes = listOf(
        ClassRoute(
            routeId = 1, routeName = "Route 1 — Model Town", vehicleNo = "PB 10 AB 1234",
            stops = listOf(
                ClassStop(14, "Krishna Mandir", "07:40", "14:20", listOf(
                    ClassRider(3, "Ananya Arora"),
                )),
                ClassStop(12, "Sector 32 market", "07:15", "14:45", listOf(
                    ClassRider(1, "Meera Gill"),
                    ClassRider(2, "Arjun Pal"),
                )),
            ),
        ),
        ClassRoute(
            routeId = 3, routeName = "Route 3 — Dugri", vehicleNo = "PB 10 AB 1234",
            stops = listOf(
                ClassStop(31, "Gill Chowk", "07:35", "15:10",
                    (1..6).map { ClassRider(10L + it, listOf("Bhavya Jain", "Rohit Das", "Sana Mir", "Dev Arora", "Pia Sethi", "Om Gupta")[it - 1]) },
                ),
            ),
        ),
    ),
)

/**
 * This preview uses the sample data to show both routes, the singular and plural subtitles, a stop
 * with one rider and a stop whose six riders are shortened.
 */
@Preview(widthDp = 400, heightDp = 460)
@Composable
private fun GoingHomeByPreview() {
    // The theme and surface wrapper lets the card's MaterialTheme and extendedColors lookups
    // resolve in the preview.
    AppTheme(false) {
        Surface(color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                GoingHomeByCard(previewClassTransport, className = "Class 4B")
            }
        }
    }
}

/**
 * This preview passes riders 0 and an empty route list, so it shows no header count and only the
 * line "Nobody in Class 4B uses school transport."
 */
@Preview(widthDp = 400, heightDp = 200)
@Composable
private fun GoingHomeByEmptyPreview() {
    AppTheme(false) {
        Surface(color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                GoingHomeByCard(ClassTransport(1, 42, 0, emptyList()), className = "Class 4B")
            }
        }
    }
}
