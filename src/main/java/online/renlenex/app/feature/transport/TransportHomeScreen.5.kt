package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.UnplacedRider
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.ModalBottomSheetV2

// One rider without a stop: name, class / tier / amount, and a button to place them.
@Composable
fun UnplacedRow(rider: UnplacedRider, onIntent: (TransportHomeIntent) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(rider.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // listOfNotNull drops a null className, so the line starts at the tier with no leading
            // " · " separator.
            Text(
                listOfNotNull(rider.className, "${rider.tierLabel} · ${formatInrFull(rider.amount)}")
                    .joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // fullWidth = false keeps the button at its own size, so the weighted column takes the
        // rest of the row.
        AppButton(
            text = "Put on a stop",
            onClick = { onIntent(TransportHomeIntent.Place(rider)) },
            variant = AppButtonVariant.Secondary,
            fullWidth = false,
            compact = true,
        )
    }
}

// --- New route sheet -------------------------------------------------------

@Composable
private fun NewRouteSheet(draft: NewRouteDraft, onIntent: (TransportHomeIntent) -> Unit) {
    // skipPartiallyExpanded = true opens the sheet at full height with no half-open stop, so the
    // Save button is in view.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(
        // The sheet can't be dismissed while the route is being saved.
        onDismissRequest = { if (!draft.saving) onIntent(TransportHomeIntent.CancelNewRoute) },
        sheetState = sheetState,
    ) {
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
            Text("New bus route", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(
                "Create the route first — then add its stops, one at a time.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Spacer(Modifier.height(16.dp))
            Text("Route name", style = MaterialTheme.typography.labelSmall)
            AppTextField(
                value = draft.name,
                onValueChange = { onIntent(TransportHomeIntent.EditNewRoute(name = it)) },
                placeholder = "e.g. Route 3 — North",
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.height(12.dp))
            Text("Vehicle plate", style = MaterialTheme.typography.labelSmall)
            AppTextField(
                value = draft.plate,
                onValueChange = { onIntent(TransportHomeIntent.EditNewRoute(plate = it)) },
                placeholder = "e.g. KA 01 AB 1234",
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.height(12.dp))
            Text("Driver / lead", style = MaterialTheme.typography.labelSmall)
            AppTextField(
                value = draft.driverName,
                onValueChange = { onIntent(TransportHomeIntent.EditNewRoute(driverName = it)) },
                placeholder = "e.g. Sunil Mehta",
                modifier = Modifier.fillMaxWidth(),
            )

            // The spacer sits inside the let, so no gap is left when there is no error.
            draft.error?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }

            Spacer(Modifier.height(16.dp))
            AppButton(
                text = if (draft.saving) "Saving…" else "Save route",
                onClick = { if (!draft.saving) onIntent(TransportHomeIntent.SubmitNewRoute) },
                enabled = draft.name.trim().isNotEmpty() && draft.plate.trim().isNotEmpty() && !draft.saving,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(12.dp))
        }
    }
}
