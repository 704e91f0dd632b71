package online.renlenex.app.feature.organization.services

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppFieldLabel
import online.renlenex.app.ui.component.AppTextField

/**
 * Stateless form for adding a service: it only renders state and forwards every edit and tap to
 * onIntent.
 */
@Composable
private fun ColumnScope.AddServiceSection(
    state: OptionalServicesState,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        AppFieldLabel(text = "New service")
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight gives the text field whatever width the button leaves, so the button stays
            // its natural size.
            Box(modifier = Modifier.weight(1f)) {
                // The field shows only state.addServiceName, so each keystroke appears only after
                // the intent updates that state.
                AppTextField(
                    value = state.addServiceName,
                    onValueChange = { onIntent(OptionalServicesIntent.AddServiceNameChanged(it)) },
                    placeholder = "Transport, Hostel…",
                )
            }
            Spacer(Modifier.width(12.dp))
            // fullWidth must stay false so the button does not compete with the weighted field.
            AppButton(
                text = "Add",
                onClick = { onIntent(OptionalServicesIntent.AddServiceSubmit) },
                iconStart = Icons.Outlined.Add,
                loading = state.isAddingService,
                fullWidth = false,
            )
        }
    }
}
