package online.renlenex.app.feature.transport

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

/**
 * Form for choosing routes to print. It only reads state and reports every change through
 * onIntent, and selection controls are disabled while state.printing is true.
 */
@Composable
fun PrintRoutesBody(
    state: TransportHomeState,
    onIntent: (TransportHomeIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // With no routes this is false, so the box starts unchecked. Comparing counts assumes
    // printRouteIds holds only ids present in routes.
    val allChecked = state.routes.isNotEmpty() && state.printRouteIds.size == state.routes.size
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Print route lists", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        Text("One page each, in one document.", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Passes the box's new value, so the intent selects or clears every route rather than
            // flipping each one.
            Checkbox(allChecked, { onIntent(TransportHomeIntent.ToggleAllPrintRoutes(it)) }, Modifier.size(24.dp), enabled = !state.printing)
            Spacer(Modifier.width(12.dp))
            Text("All routes (${state.routes.size})", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            Text("${state.printRouteIds.size} selected", style = MaterialTheme.typography.labelMedium, color = scheme.onSurfaceVariant)
        }
        HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.6f))

        // The height cap keeps a long route list scrolling inside this form, so the buttons below
        // stay on screen.
        LazyColumn(modifier = Modifier.heightIn(max = 300.dp)) {
            // Keying by id needs unique route ids, because Compose rejects duplicate keys in a
            // lazy list.
            items(state.routes, key = { it.id }) { route ->
                val checked = route.id in state.printRouteIds
                Row(
                    Modifier.fillMaxWidth()
                        .clickable(enabled = !state.printing) { onIntent(TransportHomeIntent.TogglePrintRoute(route.id)) }
                        .padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked, { onIntent(TransportHomeIntent.TogglePrintRoute(route.id)) }, enabled = !state.printing)
                    Spacer(Modifier.width(12.dp))
                    Text(route.name, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            val n = state.printRouteIds.size
            // For example, n = 0 gives "Print", 1 gives "Print 1 route" and 3 gives "Print 3
            // routes".
            AppButton(
                text = if (n == 0) "Print" else "Print $n route${if (n == 1) "" else "s"}",
                onClick = { onIntent(TransportHomeIntent.RunPrint) },
                modifier = Modifier.weight(1f),
                enabled = n > 0 && !state.printing,
                loading = state.printing,
                loadingText = "Preparing",
            )
            // Stays enabled while printing.
            AppButton("Cancel", { onIntent(TransportHomeIntent.ClosePrint) }, variant = AppButtonVariant.Text)
        }
    }
}
