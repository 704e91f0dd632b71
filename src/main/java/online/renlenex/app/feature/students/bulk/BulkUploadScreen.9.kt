package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportResult
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedSlice

// Summary card shown after an import: outcome title and the counts line.
@Composable
private fun LazyItemScope.resultItemsSummary(ok: Boolean, result: ImportResult, state: BulkUploadState) {
    val tints = MaterialTheme.extendedColors.tints
    // Only a successful import gets the teal tint. A failure keeps the default container and shows
    // the title in the error colour.
    AppFlatCard(
        modifier = Modifier.fillMaxWidth(),
        tintContainer = if (ok) tints.teal else null
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = if (ok) "Import complete" else "Import failed",
                style = MaterialTheme.typography.titleMedium,
                color = if (ok) tints.teal.onColorContainer else MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.ExtraBold
            )
            val parts = buildList {
                // Pluralised by adding "s" unless the count is exactly 1, so 0 also reads as
                // plural. Under UPDATE mode the count includes updated rows, hence the longer
                // verb.
                add("${result.successCount} ${state.entity}${if (result.successCount == 1) "" else "s"} " +
                    if (result.duplicateMode == DuplicateMode.UPDATE) "created or updated" else "created")
                // Skipped and error counts appear only when non-zero, but the success count is
                // always shown, even at 0.
                if (result.skippedCount > 0) add("${result.skippedCount} skipped (already there)")
                if (result.errorCount > 0) add("${result.errorCount} left out with errors")
            }
            // For example, 3 successes and 2 skips give "3 …s created · 2 skipped (already
            // there)".
            Text(
                text = parts.joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

// Grouped list of the rows that could not be imported.
@Composable
private fun LazyItemScope.resultItemsErrors(result: ImportResult) {
    Column {
        // Each slice gets its index and the full error count for its place in the group. No errors
        // leaves the Column empty.
        result.errors.forEachIndexed { idx, e ->
            AppGroupedSlice(
                index = idx, count = result.errors.size, null
            ) { ErrorRow(e) }
        }
    }
}
