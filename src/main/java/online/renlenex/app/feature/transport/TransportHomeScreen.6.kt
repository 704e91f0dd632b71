package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.dismissKeyboardOnTap

// Body of the new-route form: title, route name, vehicle choice, and the cancel and create actions.
@Composable
fun NewRouteBody(draft: NewRouteDraft, onIntent: (TransportHomeIntent) -> Unit) {
    // The bottom inset is added on top of the fixed 24dp, so the buttons stay clear of the system
    // bars.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dismissKeyboardOnTap()
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column {
            Text("New route", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            Text("Stops come next, in pickup order.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The error flag and its text both come from draft.error, so a null error clears the red
        // state and the message together.
        AppTextField(value = draft.name, onValueChange = { onIntent(TransportHomeIntent.NewRouteNameChanged(it)) }, label = "Route name", placeholder = "Route 3 — Model Town", isError = draft.error != null, errorText = draft.error)
        // The selected text is built with the same "registration · summary" format as the options,
        // so it matches its entry. An unset or unknown vehicleId falls back to "Not decided yet",
        // and that first option sends null to clear the choice.
        AppDropdownField(label = "Vehicle (optional)", selected = draft.vehicles.firstOrNull { it.id == draft.vehicleId }?.let { "${it.registrationNo} · ${it.summary}" } ?: "Not decided yet", options = listOf("Not decided yet" to null) + draft.vehicles.map { "${it.registrationNo} · ${it.summary}" to it.id }, onSelected = { onIntent(TransportHomeIntent.NewRouteVehicleChanged(it)) })
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Cancel is disabled while draft.saving is true, so the form cannot be dismissed while
            // a create is under way.
            AppButton(text = "Cancel", onClick = { onIntent(TransportHomeIntent.CancelNewRoute) }, enabled = !draft.saving, variant = AppButtonVariant.Secondary, modifier = Modifier.weight(1f))
            AppButton(text = "Create route", onClick = { onIntent(TransportHomeIntent.CreateRoute) }, loading = draft.saving, modifier = Modifier.weight(1f))
        }
    }
}
