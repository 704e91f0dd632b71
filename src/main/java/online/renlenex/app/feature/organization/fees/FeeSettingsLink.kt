package online.renlenex.app.feature.organization.fees

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One tappable row on the fee settings surface.
 */
data class FeeSettingsLink(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit,
)
