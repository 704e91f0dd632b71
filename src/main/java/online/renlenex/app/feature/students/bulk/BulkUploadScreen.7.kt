package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import online.renlenex.app.ui.component.AppOutlinedPill

// Draws the "use a different file" pill that resets the upload state.
@Composable
private fun LazyItemScope.UploadFileItem(onIntent: (BulkUploadIntent) -> Unit) {
    // Lets the user start over with another file.
    Box(Modifier.fillMaxWidth()) {
        // The click only sends BulkUploadIntent.Reset and picks no file itself. The full-width Box
        // keeps the pill at its own size, aligned top-start.
        AppOutlinedPill(
            text = "Use a different file",
            icon = Icons.Outlined.UploadFile,
            onClick = { onIntent(BulkUploadIntent.Reset) }
        )
    }
}
