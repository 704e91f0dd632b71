package online.renlenex.app.feature.homework

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.PickerResultLauncher
import online.renlenex.app.ui.component.PhotoThumb

// Photo strip of the photos field: each thumbnail with its failed or uploading overlay and
// remove button, then the add-photo button while there is room for more.
@Composable
private fun FlowRowScope.photosFieldContent(
    draft: HomeworkDraft,
    max: Int,
    size: Dp,
    scheme: ColorScheme,
    launcher: PickerResultLauncher,
    onIntent: (HomeworkIntent) -> Unit,
) {
    draft.photos.forEach { photo ->
        Box {
            PhotoThumb(
                url = photo.url,
                size = size,
                bytes = photo.bytes,
            )
            // The failed check comes first, so a failed photo shows the error badge and never the
            // spinner, even while uploading continues.
            if (photo.failed) {
                // The overlay matches the thumbnail size so the badge is centred over the photo.
                Box(
                    modifier = Modifier.size(size),
                    contentAlignment = Alignment.Center,
                ) {
                    Surface(
                        shape = CircleShape,
                        color = scheme.errorContainer,
                        contentColor = scheme.onErrorContainer,
                    ) {
                        Icon(
                            Icons.Outlined.ErrorOutline,
                            contentDescription = "Upload failed",
                            modifier = Modifier.padding(6.dp),
                        )
                    }
                }
            } else if (photo.url == null && draft.uploadingPhotos) {
                // No server URL yet while the photo is uploading; overlay a spinner.
                Box(
                    modifier = Modifier.size(size),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.dp,
                    )
                }
            }
            // Remove buttons are hidden while the draft is busy, so the photo list cannot shrink
            // mid-operation. Removal is by photo.key rather than by position.
            if (!draft.busy) {
                // The offset pushes the badge 8dp right and 8dp up so it straddles the thumbnail
                // corner. Clipping before clickable keeps the ripple circular.
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 8.dp, y = (-8).dp)
                        .clip(CircleShape)
                        .clickable { onIntent(HomeworkIntent.RemovePhoto(photo.key)) },
                    shape = CircleShape,
                    color = scheme.inverseSurface,
                    contentColor = scheme.inverseOnSurface,
                ) {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = "Remove photo",
                        modifier = Modifier.padding(4.dp).size(12.dp),
                    )
                }
            }
        }
    }
    // The add button shows only while below max and not busy. With max 3 and three photos it
    // disappears, and with max of 0 or less it never shows.
    if (draft.photos.size < max && !draft.busy) {
        // Clipping with the border's shape before clickable keeps the ripple inside the rounded
        // corners.
        Box(
            modifier = Modifier
                .size(size)
                .clip(RoundedCornerShape(10.dp))
                .border(
                    1.dp,
                    scheme.outline,
                    RoundedCornerShape(10.dp),
                )
                .clickable { launcher.launch() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.AddAPhoto,
                contentDescription = "Add a photo",
                tint = scheme.onSurfaceVariant,
            )
        }
    }
}
