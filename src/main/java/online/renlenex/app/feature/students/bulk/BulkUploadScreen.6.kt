package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedSlice

// Items of the check step: the duplicate-handling choice and the list of row errors.

@Composable
private fun LazyItemScope.checkItemsFlatCard(preview: ImportPreview, state: BulkUploadState, onIntent: (DuplicateMode) -> Unit) = AppFlatCard(Modifier.fillMaxWidth()) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        AppCardHeading("${preview.duplicateRows} already exist")
        // The callback is remembered per onIntent, so recomposition passes the pills the same
        // lambda until onIntent itself changes. Picking a pill forwards its DuplicateMode through
        // checkItemsDuplicateMode.
        AppChoicePills(
            title = "What to do with them",
            options = listOf("Skip them" to DuplicateMode.SKIP, "Update them" to DuplicateMode.UPDATE),
            selected = state.duplicateMode,
            onSelect = remember(onIntent) { { mode: DuplicateMode -> checkItemsDuplicateMode(onIntent, mode) } },
            false,
        )
    }
}

@Composable
private fun LazyItemScope.checkItemsErrors(preview: ImportPreview) = Column {
    // Each slice gets its index and the total error count. With an empty error list, nothing is
    // emitted and the column stays empty.
    preview.errors.forEachIndexed { i, e ->
        AppGroupedSlice(i, preview.errors.size, null) { ErrorRow(e) }
    }
}
