/*
 * Draws one route row in the print list: the route name and a summary of its stops and students.
 * Both the row and its checkbox send a TogglePrintRoute intent for that route. Whether the box is
 * checked comes from state.printRouteIds, and both controls are disabled while state.printing is
 * true. The caller supplies the items, state, intent handler and colour scheme, then invokes the
 * instance once per list index.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.RouteSummary

/** Row for one route in the print list: a checkbox plus the route name and its stop/student counts. */
internal class RouteItemContent(
    private val items: List<RouteSummary>,
    private val state: TransportHomeState,
    private val onIntent: (TransportHomeIntent) -> Unit,
    private val scheme: ColorScheme
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid position in items, or the lookup throws.
        val route = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !state.printing) {
                    // Sends the same intent as the checkbox, so tapping anywhere in the row
                    // toggles the route.
                    onIntent(TransportHomeIntent.TogglePrintRoute(route.id))
                }
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The box reflects state only, so it changes once the intent updates printRouteIds.
            Checkbox(
                checked = route.id in state.printRouteIds,
                onCheckedChange = { onIntent(TransportHomeIntent.TogglePrintRoute(route.id)) },
                enabled = !state.printing,
                modifier = Modifier.size(24.dp),
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(route.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                // Example: 1 stop and 0 students shows "1 stop · nobody yet", while 3 stops and 2
                // students shows "3 stops · 2 students".
                Text(
                    "${route.stops} stop${if (route.stops == 1) "" else "s"} · " +
                        (if (route.students == 0) "nobody yet" else "${route.students} student${if (route.students == 1) "" else "s"}"),
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
        }
    }

}
