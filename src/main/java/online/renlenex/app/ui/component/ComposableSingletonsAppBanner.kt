/*
 * Renders AppBanner in its Success, Warning and Error types inside AppTheme as a design-time
 * preview, stacked vertically with 16dp gaps on the theme's background color. The last banner also
 * sets title and onDismiss, so the optional parameters can be compared against the three banners
 * that leave them out.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme

/**
 * Preview stacking the banner variants for a quick visual check.
 */
@Preview(showBackground = true)
@Composable
private fun AppBannerVariantsPreview() {
    // The theme wrapper makes MaterialTheme.colorScheme resolve to AppTheme's colors.
    AppTheme {
        // Background comes before padding in the modifier chain, so the color also fills the 24dp
        // inset around the banners.
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(24.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            AppBanner(
                message = "Profile updated successfully.",
                type = AppBannerType.Success,
            )
            AppBanner(
                message = "Your session will expire in 5 minutes.",
                type = AppBannerType.Warning,
            )
            AppBanner(
                message = "Invalid credentials. Please try again.",
                type = AppBannerType.Error,
            )
            // onDismiss is an empty lambda, so any dismiss action in the preview does nothing.
            AppBanner(
                message = "The file exceeds the 5 MB limit. Choose a smaller file.",
                type = AppBannerType.Error,
                title = "Upload failed",
                onDismiss = {},
            )
        }
    }
}
