package online.renlenex.app.feature.homework

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.launch
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFieldLabel
import online.renlenex.app.ui.component.photoThumbSize

// A pill-shaped chip that is filled with the navy tint while selected.
@Composable
private fun SelectChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    // Clipping before clickable keeps the ripple inside the pill; the selected semantics let
    // accessibility services report the state.
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .semantics { this.selected = selected },
        shape = RoundedCornerShape(50),
        color = if (selected) navy.colorContainer else scheme.surface,
        contentColor = if (selected) navy.onColorContainer else scheme.onSurface,
        border = BorderStroke(1.dp, if (selected) navy.colorContainer else scheme.outlineVariant),
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

// The photo section of the sheet: attached thumbnails, an add tile while under the limit,
// and a hint when any photo failed to upload.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PhotosField(draft: HomeworkDraft, max: Int, onIntent: (HomeworkIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // This scope is cancelled when the sheet leaves composition, so a read still in progress is
    // dropped and no AddPhoto is sent.
    val scope = rememberCoroutineScope()
    val launcher = rememberFilePickerLauncher(
        type = PickerType.Image,
        mode = PickerMode.Single,
    ) { file ->
        // Reading the picked file suspends, so it runs in the composition's scope.
        file?.let { picked ->
            scope.launch {
                // The whole file is read into memory before the intent is sent; a cancelled pick
                // gives null and sends nothing.
                onIntent(HomeworkIntent.AddPhoto(picked.name, picked.readBytes()))
            }
        }
    }
    // Thumbnails and the add tile share one size so they line up in the flow.
    val size = photoThumbSize()
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        AppFieldLabel("Photos (up to $max)")
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Tapping a thumbnail removes it at once, with no confirmation; failed photos are
            // tinted with the error container.
            draft.photos.forEach { photo ->
                Box(
                    modifier = Modifier
                        .size(size)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (photo.failed) scheme.errorContainer else scheme.surfaceVariant)
                        .clickable { onIntent(HomeworkIntent.RemovePhoto(photo)) },
                )
            }
            // The add tile is shown only while the count is below max, so this screen never lets
            // the picker add past the limit; with max at zero it never shows.
            if (draft.photos.size < max) {
                Box(
                    modifier = Modifier
                        .size(size)
                        .clip(RoundedCornerShape(12.dp))
                        .border(1.dp, scheme.outlineVariant, RoundedCornerShape(12.dp))
                        .clickable { launcher.launch() },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("+", color = scheme.onSurfaceVariant)
                }
            }
        }
        // One hint covers any number of failed photos.
        if (draft.photos.any { it.failed }) {
            Text(
                "A photo didn't upload. Tap Post to try again, or remove it.",
                color = scheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
