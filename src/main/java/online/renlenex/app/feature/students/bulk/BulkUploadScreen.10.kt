package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import online.renlenex.app.ui.component.AppOutlinedPill

// Results list item offering to start over with another file.
private fun LazyListScope.resultItems(onIntent: (BulkUploadIntent) -> Unit) {
    item {
        // The full-width Box keeps the pill at its own size, pinned top-left, rather than
        // stretched across the list row.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The pill keeps no state; tapping only sends Reset through onIntent.
            AppOutlinedPill(
                "Import another file",
                icon = Icons.Outlined.UploadFile,
                onClick = { onIntent(BulkUploadIntent.Reset) },
            )
        }
    }
}
