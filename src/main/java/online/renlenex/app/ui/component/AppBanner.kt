/*
 * Draws a rounded, full-width status banner whose background, tint and leading icon come from an
 * AppBannerType through the private colors extension, which packs them into a BannerColors value.
 * The row holds the icon, a weighted text column with an optional bold title, and an optional
 * close icon. A preview composes one banner of each type inside AppTheme.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme

/**
 * The text parameter defaults to message, so callers may pass either one. If both are given, text
 * is shown and message is ignored. A null title skips the title line entirely, so the body text
 * sits alone beside the icon.
 */
@Composable
fun AppBanner(
    message: String = "",
    type: AppBannerType,
    modifier: Modifier = Modifier,
    title: String? = null,
    onDismiss: (() -> Unit)? = null,
    text: String = message,
) {
    // The colors are resolved once per composition and shared by the icon, both texts and the
    // close button, so all content uses one tint.
    val colors = type.colors()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.container)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The null contentDescription makes this icon decorative. The banner type is conveyed only
        // by color and icon shape.
        Icon(
            imageVector = colors.icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = colors.content,
        )
        // The weight of 1f lets the text column take all the width left after the icon and close
        // button, which keeps the close icon at the far end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            title?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    color = colors.content,
                )
            }
            Text(
                text = text,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                color = colors.content,
            )
        }
        // The close icon appears only when onDismiss is non-null, and its 18dp icon is the whole
        // tap target. Tapping it only calls the callback. The caller must stop composing the
        // banner to hide it.
        onDismiss?.let {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Dismiss",
                modifier = Modifier
                    .size(18.dp)
                    .clickable(onClick = it),
                tint = colors.content,
            )
        }
    }
}

/**
 * This value bundles a container color, a content color and an icon so that each when branch
 * returns all three together.
 */
private data class BannerColors(val container: Color, val content: Color, val icon: ImageVector)

@Composable
private fun AppBannerType.colors(): BannerColors =
    when (this) {
        /**
         * Error takes its colors from MaterialTheme.colorScheme, so it follows the active theme.
         */
        AppBannerType.Error -> {
            BannerColors(
                container = MaterialTheme.colorScheme.errorContainer,
                content = MaterialTheme.colorScheme.error,
                icon = Icons.Outlined.ErrorOutline,
            )
        }
        /**
         * Warning and Success use fixed ARGB colors, which stay the same whatever theme is active.
         */
        AppBannerType.Warning -> {
            BannerColors(
                container = Color(0xFFFCEFC7),
                content = Color(0xFF8A6100),
                icon = Icons.Outlined.WarningAmber,
            )
        }
        AppBannerType.Success -> {
            BannerColors(
                container = Color(0xFFE3F4E7),
                content = Color(0xFF146C2E),
                icon = Icons.Outlined.CheckCircle,
            )
        }
    }

@Preview(widthDp = 360, heightDp = 420)
@Composable
private fun AppBannerStatesPreview() {
    AppTheme(false) {
        androidx.compose.foundation.layout.Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only this preview banner passes a title and onDismiss, so it shows the title line
            // and the close icon.
            AppBanner(
                title = "Update available",
                message = "Version 1.4.2 is required to continue.",
                type = AppBannerType.Error,
                onDismiss = {},
            )
            AppBanner(
                message = "Low-data mode enabled.",
                type = AppBannerType.Warning,
            )
            AppBanner(
                message = "Payment verified.",
                type = AppBannerType.Success,
            )
        }
    }
}
