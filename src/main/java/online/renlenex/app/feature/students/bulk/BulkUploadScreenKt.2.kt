package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline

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
private fun LazyItemScope.checkItemsTile(preview: ImportPreview) {
    val tints = MaterialTheme.extendedColors.tints
    if (rowChipFitsInline()) {
        // Ready and Need fixing share this height, so fillMaxHeight on each makes both tiles as
        // tall as the taller one. In a lazy list, fillMaxHeight would otherwise have no bounded
        // height to fill.
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Equal weights split the width left after the 10dp gap evenly, whatever each tile's
            // text length.
            ReadyTile(tints, preview, Modifier.weight(1f).fillMaxHeight())
            FixingTile(tints, preview, Modifier.weight(1f).fillMaxHeight())
        }
    } else {
        // Stacked tiles keep the same order and spacing but need no shared height, so they only
        // fill the width.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ReadyTile(tints, preview, Modifier.fillMaxWidth())
            FixingTile(tints, preview, Modifier.fillMaxWidth())
        }
    }
}

/**
 * A null mode is dropped without sending any intent, so the current duplicate mode stays as it
 * was.
 */
private fun onDuplicateModeChange(onIntent: (BulkUploadIntent) -> Unit, mode: DuplicateMode?) {
    mode?.let { onIntent(BulkUploadIntent.DuplicateModeChanged(it)) }
}
