package online.renlenex.app.feature.organization.services

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bed
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import online.renlenex.app.domain.model.OptionalService
import online.renlenex.app.ui.component.AppPanelCardV2

@Composable
private fun EmptyServices() {
    val scheme = MaterialTheme.colorScheme

    AppPanelCardV2(
        modifier = Modifier.fillMaxWidth(),
    ) {
        emptyServicesLambda0(scheme, this)
    }
}

// Picks an icon from keywords in the service name; lodging keywords take precedence over transport.
private fun serviceIcon(name: String): ImageVector {
    // contains is case-sensitive, so the name is lowercased once and "Hostel" or "BUS" still
    // match.
    val lower = name.lowercase()
    return when {
        // Matches are plain substrings, so a name like "classroom" also gets the bed icon.
        lower.contains("hostel") || lower.contains("room") || lower.contains("mess") -> Icons.Outlined.Bed
        lower.contains("transport") || lower.contains("bus") || lower.contains("van") -> Icons.Outlined.DirectionsBus
        else -> Icons.Outlined.Sell
    }
}

@Composable
private fun ServiceCard(
    service: OptionalService,
    tierForm: TierForm?,
    onIntent: (OptionalServicesIntent) -> Unit,
) {
    // MaterialTheme.colorScheme can only be read from a composable, so it is captured here and
    // passed to the helper with the card's scope.
    val scheme = MaterialTheme.colorScheme

    AppPanelCardV2(
        modifier = Modifier.fillMaxWidth(),
    ) {
        serviceCardLambda0(scheme, service, tierForm, onIntent, this)
    }
}
