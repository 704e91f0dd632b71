package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.domain.model.ImportResult
import online.renlenex.app.domain.model.ImportRowError
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppListShimmer
import online.renlenex.app.ui.component.AppShimmerHost

@Composable
private fun ErrorRow(e: ImportRowError) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            listOfNotNull("Row ${e.rowNumber}", e.field).joinToString(" · "),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            e.message,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.extendedColors.tints.amber.onColorContainer,
        )
    }
}

private fun LazyListScope.resultItems(
    result: ImportResult,
    state: BulkUploadState,
    onIntent: (BulkUploadIntent) -> Unit,
) {
    // Only the exact status string "COMMITTED" counts as success; any other value, including a
    // different letter case, shows the failure form of the result card.
    val ok = result.status == "COMMITTED"
    // Item keys must be unique across the whole lazy list, because Compose throws on duplicate
    // keys; keep them distinct from keys added by other item builders.
    item(key = "result") { ResultCard(ok, result, state) }
    // The heading and error panel appear only when errors exist, while the reset button below is
    // always added.
    if (result.errors.isNotEmpty()) {
        item(key = "r-heading") {
            Text(
                "Not committed",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
        item(key = "r-rows") { ErrorPanel(result.errors) }
    }
    item(key = "another") {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            TextButton(onClick = { onIntent(BulkUploadIntent.Reset) }) { Text("Upload another file") }
        }
    }
}

@Composable
internal fun CheckingShimmer() {
    AppShimmerHost {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppListShimmer(6)
            Text("Validating rows…", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * The counts add up: 212 valid + 8 error + 6 warning = 226 total rows. Only 3 of the 8 errors are
 * listed.
 */
fun sampleBulkCheckState(): BulkUploadState = BulkUploadState(
    fileName = "students.csv",
    preview = ImportPreview(
        totalRows = 226,
        validRows = 212,
        errorRows = 8,
        warningRows = 6,
        errors = listOf(
            ImportRowError(14, "className", "Class \"Class 9-C\" doesn't exist"),
            ImportRowError(27, "firstName", "First name is required"),
            ImportRowError(40, "registrationNo", "Registration no. 1188 is used twice"),
        ),
    ),
)

@Preview(widthDp = 390, heightDp = 900)
@Composable
private fun BulkUploadPreview() {
    // The empty lambdas make the preview ignore every callback.
    AppTheme(false) { Surface { BulkUploadPreviewBody(sampleBulkCheckState(), {}, {}) } }
}
