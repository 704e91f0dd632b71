package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Preview body: the list content rendered over the theme background with
// sample data and no-op callbacks.
private val StudentListScreenPreviewContent: @Composable () -> Unit =
    @Composable {
        // The theme background is painted here so the content is shown against the theme's colours
        // rather than whatever backdrop the preview host provides.
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            val state =
                sampleState()
            StudentListContent(
                state = state,
                showOverflowMenu = true,
                onIntent = remember { { _: StudentListIntent -> } },
                onSyncMenuClick = remember { {} },
                onSyncLogClick = remember { {} },
                onFileListClick = remember { { _: Long? -> } },
                onFilePickerClick = remember { { _: Long -> } },
                onExportClick = remember { {} },
                onImportClick = remember { {} },
                onAddStudentClick = remember { {} },
            )
        }
    }
