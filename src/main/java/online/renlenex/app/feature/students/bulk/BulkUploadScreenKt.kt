/*
 * Builds the Compose pieces of the bulk student upload screen: a row for one per-row import error,
 * the lazy-list items that report an import result, a shimmer placeholder while rows validate, and
 * the pair of count tiles summarising an import preview. The result items and the count tiles are
 * extension functions, so callers place them inside their own lazy list. User choices leave
 * through an onIntent callback as BulkUploadIntent values. A sample state feeds the preview so the
 * screen can be seen without real data.
 */
package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ErrorOutline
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
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.domain.model.ImportResult
import online.renlenex.app.domain.model.ImportRowError
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppListShimmer
import online.renlenex.app.ui.component.AppShimmerHost

/**
 * Renders one ImportRowError as a bold header line above its message, with 2 dp between them.
 */
@Composable
internal fun ErrorRow(e: ImportRowError) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // listOfNotNull drops a null field, so row 14 with field "className" reads "Row 14 ·
        // className", while a null field leaves just "Row 14".
        Text(
            listOfNotNull("Row ${e.rowNumber}", e.field).joinToString(" · "),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The message takes the amber on-container colour, the same colour FixingTile gives its
        // caption when errors exist.
        Text(
            e.message,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.extendedColors.tints.amber.onColorContainer,
        )
    }
}

/**
 * Appends the summary first, then the error section only when errors exist, and finally the
 * one-argument resultItems overload, so its items always come last.
 */
internal fun LazyListScope.resultItems(
    result: ImportResult,
    state: BulkUploadState,
    onIntent: (BulkUploadIntent) -> Unit,
) {
    // This is an exact string match: any other status value, including a different letter case,
    // gives the summary a false ok.
    val ok = result.status == "COMMITTED"
    // Lazy list keys must be unique across the whole list, so other builders sharing this list
    // must not reuse "result", "r-heading" or "r-rows".
    item(key = "result") { resultItemsSummary(ok, result, state) }
    if (result.errors.isNotEmpty()) {
        item(key = "r-heading") {
            Text(
                "Not committed",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
        // All errors render inside this single item rather than one item per error.
        item(key = "r-rows") { resultItemsErrors(result) }
    }
    resultItems(onIntent)
}

/**
 * Shows six shimmer placeholder rows above a centred "Validating rows…" caption.
 */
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
 * The counts are set directly and not derived from errors: 212 valid + 8 error + 6 duplicate = 226
 * total, yet only three of the eight errors are listed.
 */
fun sampleBulkCheckState(): BulkUploadState = BulkUploadState(
    fileName = "students.csv",
    preview = ImportPreview(
        totalRows = 226,
        validRows = 212,
        errorRows = 8,
        duplicateRows = 6,
        errors = listOf(
            ImportRowError(14, "className", "Class \"Class 9-C\" doesn't exist"),
            ImportRowError(27, "firstName", "First name is required"),
            ImportRowError(40, "registrationNo", "Registration no. 1188 is used twice"),
        ),
    ),
)

/**
 * Renders BulkUploadContent with the sample state and no-op callbacks in a 390 × 900 dp frame.
 */
@Preview(widthDp = 390, heightDp = 900)
@Composable
private fun BulkUploadPreview() {
    AppTheme(false) { Surface { BulkUploadContent(sampleBulkCheckState(), {}, {}) } }
}

// ── Check items (ready + need fixing) ────────────────────────────────────────

/**
 * The "Ready" and "Need fixing" summary tiles.
 *
 * When [rowChipFitsInline] is true they share a row, so the Row ties them to one height with
 * `IntrinsicSize.Min` and each tile claims an equal share. Otherwise they stack at full width.
 */

/**
 * The "Ready" tile: valid rows, teal-tinted, a check icon.
 */
@Composable
private fun ReadyTile(
    tints: BadgeTints,
    preview: ImportPreview,
    modifier: Modifier,
) = CountTile(
    icon = Icons.Filled.Check,
    tint = tints.teal,
    label = "Ready",
    value = preview.validRows,
    caption = "Will be created",
    modifier = modifier,
)

/**
 * The "Need fixing" tile: error rows, amber-tinted — and, when it has any, its caption takes the
 * amber on-container colour via [captionColor].
 */
@Composable
private fun FixingTile(
    tints: BadgeTints,
    preview: ImportPreview,
    modifier: Modifier,
) = CountTile(
    icon = Icons.Outlined.ErrorOutline,
    tint = tints.amber,
    label = "Need fixing",
    value = preview.errorRows,
    caption = if (preview.errorRows > 0) "Shown below" else "Nothing to fix",
    modifier = modifier,
    captionColor = if (preview.errorRows > 0) tints.amber.onColorContainer else null,
)

@Composable
internal fun LazyItemScope.checkItemsTile(preview: ImportPreview) {
    // The tints are read once and handed to both tiles, so each tile draws from the same palette.
    val tints = MaterialTheme.extendedColors.tints
    if (rowChipFitsInline()) {
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            ReadyTile(tints, preview, Modifier.weight(1f).fillMaxHeight())
            FixingTile(tints, preview, Modifier.weight(1f).fillMaxHeight())
        }
    } else {
        // When stacked, each tile fills the width independently, keeping the same 10 dp gap the
        // side-by-side row uses.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ReadyTile(tints, preview, Modifier.fillMaxWidth())
            FixingTile(tints, preview, Modifier.fillMaxWidth())
        }
    }
}

/**
 * A null mode is ignored and no intent is sent; a non-null mode is wrapped in
 * DuplicateModeChanged.
 */
internal fun onDuplicateModeChange(onIntent: (BulkUploadIntent) -> Unit, mode: DuplicateMode?) {
    mode?.let { onIntent(BulkUploadIntent.DuplicateModeChanged(it)) }
}
