/*
 * Shows a dismissible amber strip announcing a newer desktop build, with a download button and a
 * close icon. AppUpdateBanner reads the running version from AppUpdateConfig and asks the injected
 * UpdateRepository for update info. It keeps that result and a dismissed flag in remembered
 * Compose state. Only when info is present and not dismissed does it pass plain values and two
 * callbacks to UpdateStrip, which holds no state and only lays out the row. Download sends the
 * info's URL to openExternalUrl; close just sets the dismissed flag.
 */
package online.renlenex.app.core.update

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.SystemUpdateAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.UpdateRepository
import online.renlenex.app.theme.AppTheme
import org.koin.compose.koinInject

/** Amber palette for the update call-to-action. */
private val UpdateContainer = Color(0xFFFCEFC7)
/**
 * Used for the icons, the text and the download button's fill, so the strip reads as one colour
 * against UpdateContainer.
 */
private val UpdateContent = Color(0xFF8A6100)

/**
 * A non-blocking "new desktop version available" strip. Asks [UpdateRepository] for a newer
 * desktop build when [AppUpdateConfig] supplies the current version. It stays hidden when no
 * update is reported, the user dismisses it, or the check fails.
 */
@Composable
fun AppUpdateBanner(modifier: Modifier = Modifier) {
    // With no known current version there is nothing to compare against, so the banner renders
    // nothing and no check is started.
    val currentVersion = AppUpdateConfig.currentVersion ?: return
    val repository: UpdateRepository = koinInject()
    // Stays null until a successful check stores its data, so nothing shows while the check runs
    // or after it fails.
    var update by remember { mutableStateOf<AppUpdateInfo?>(null) }
    // Kept only by remember, so a dismissal lasts while the banner stays in composition and is not
    // saved anywhere.
    var dismissed by remember { mutableStateOf(false) }

    // Runs once per current version.
    LaunchedEffect(currentVersion) {
        // A success stores result.data as is; if that is null, the strip stays hidden just as on
        // failure.
        when (val result = repository.checkDesktopUpdate(currentVersion)) {
            is AppResult.Success -> update = result.data
            is AppResult.Failure -> Unit // update checks are best-effort
        }
    }

    // Copied to a local val because a delegated var cannot be smart-cast, and the lambdas below
    // need a non-null pending.
    val pending = update
    if (pending == null || dismissed) return

    // The download lambda captures pending, so it opens the URL of the info that was shown.
    UpdateStrip(
        latestVersion = pending.latestVersion,
        currentVersion = currentVersion,
        onDownload = { openExternalUrl(pending.downloadUrl) },
        onDismiss = { dismissed = true },
        modifier = modifier,
    )
}

/**
 * The stateless strip — rendered with explicit values for the previews; [AppUpdateBanner]
 * wires it to the update check.
 */
@Composable
internal fun UpdateStrip(
    latestVersion: String,
    currentVersion: String,
    onDownload: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The row spans the full width and puts 10dp between the icon, the text group, the button and
    // the close icon.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(UpdateContainer)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            imageVector = Icons.Outlined.SystemUpdateAlt,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = UpdateContent,
        )
        // Weight 1 gives this group whatever width the icon, button and close icon leave, so those
        // never shrink.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Update available",
                color = UpdateContent,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            Spacer(Modifier.width(8.dp))
            // Only this detail text has its own weight, so on a tight row it is the part cut off
            // with an ellipsis while "Update available" keeps its full width.
            Text(
                "v$latestVersion is ready — you have v$currentVersion",
                color = UpdateContent.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Horizontal-only content padding plus a 34dp minimum height keeps the button compact
        // inside the 8dp vertical padding of the strip.
        Button(
            onClick = onDownload,
            modifier = Modifier.heightIn(min = 34.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = UpdateContent,
                contentColor = Color.White,
            ),
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) {
            Icon(Icons.Outlined.SystemUpdateAlt, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text("Download", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        }
        // The only icon with a content description, since it is the only one that acts on its own
        // when tapped.
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Dismiss",
            modifier = Modifier
                .size(18.dp)
                .clickable(onClick = onDismiss),
            tint = UpdateContent,
        )
    }
}

/**
 * The wide preview shows the whole sentence on one line.
 */
@Preview(widthDp = 1000)
@Composable
private fun UpdateStripPreview() = AppTheme {
    UpdateStrip(
        latestVersion = "0.1.1",
        currentVersion = "0.1.0-beta.1",
        onDownload = {},
        onDismiss = {},
    )
}

/**
 * The narrow preview shows how the weighted detail text behaves when the button and close icon
 * take most of the width.
 */
@Preview(widthDp = 420)
@Composable
private fun UpdateStripNarrowPreview() = AppTheme {
    UpdateStrip(
        latestVersion = "0.1.1",
        currentVersion = "0.1.0-beta.1",
        onDownload = {},
        onDismiss = {},
    )
}
