/*
 * Shows a photo picker row: a 72dp rounded thumbnail with the remote photo or a person icon, and a
 * spinner on top while uploading, next to a label and a button. The button opens a single-image
 * picker, and the chosen file's bytes go to the callback. The caller supplies photoUrl and the
 * upload flag, so the component keeps no upload state.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.launch

/**
 * Each of the last three parameters defaults to one of the first three. The body reads only
 * isUploading, holdingText and onPicked, so an explicit value for one of these overrides its
 * paired earlier argument.
 */
@Composable
fun PhotoUploadField(
    photoUrl: String?,
    uploading: Boolean = false,
    label: String = "",
    onPick: (ByteArray) -> Unit = {},
    modifier: Modifier = Modifier,
    isUploading: Boolean = uploading,
    holdingText: String = label,
    onPicked: (ByteArray) -> Unit = onPick,
) {
    val scheme = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    // A null result is ignored. Bytes are read in the remembered scope, which is cancelled when
    // this composable leaves composition, so onPicked may then never run.
    val launcher = rememberFilePickerLauncher(
        type = PickerType.Image,
        mode = PickerMode.Single,
        onResult = { file -> if (file != null) scope.launch { onPicked(file.readBytes()) } },
    )
    Row(modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(72.dp).clip(RoundedCornerShape(12.dp)).background(scheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // A null or blank URL falls back to the icon.
            if (!photoUrl.isNullOrBlank()) RemoteImage(photoUrl, holdingText, Modifier.fillMaxSize())
            else Icon(Icons.Outlined.Person, null, tint = scheme.onSurfaceVariant)
            // Box stacks children in order, so the spinner draws over the image or icon.
            if (isUploading) CircularProgressIndicator(Modifier.size(24.dp))
        }
        Spacer(Modifier.width(14.dp))
        Column {
            Text(holdingText, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            // The label uses the same blank check as the thumbnail. Disabling the button while
            // uploading blocks a second pick from here.
            AppButton(if (photoUrl.isNullOrBlank()) "Upload photo" else "Change photo", onClick = { launcher.launch() },
                variant = AppButtonVariant.Secondary, enabled = !isUploading)
        }
    }
}
