/*
 * Draws a rounded, bordered table in Compose from a list of row items and a list of DataColumn
 * specs, where each spec supplies a header, a flex weight, an end-alignment flag and a cell
 * lambda. AppDataTable walks the columns once for the header row and then once per row item, so
 * header and body share the same weights, padding and gutter and their columns line up. Selection
 * highlighting and tap handling are optional callbacks checked for each row. The preview data and
 * columns at the end render the table in light, dark, empty and font-scaled layouts.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.preview.FontScaleWidePreviews

/**
 * A column for [AppDataTable]: its [header], flex [weight] within the row, [alignEnd] for numeric
 * cells, and the [cell] rendering of a row's data. [cell] runs in the cell's weighted row scope.
 */
data class DataColumn<T>(
    val header: String,
    val weight: Float = 1f,
    val alignEnd: Boolean = false,
    val cell: @Composable RowScope.(T) -> Unit,
)

/**
 * A composable data table: a flattened table (uppercase labelSmall headers, hairline rules, leading-
 * aligned text columns with numerics end-aligned) laid on the surface card face. The [columns] are
 * visual (`fr` flex), not strict screen-aligned — headers and rows use the same weights and a shared
 * gap so the columns line up. [emptyNote] supplies the empty-state row (rendered when [rows] is
 * empty); [onRowClick] makes rows tappable and [isSelected] paints them in accent.
 */
@Composable
fun <T> AppDataTable(
    rows: List<T>,
    columns: List<DataColumn<T>>,
    modifier: Modifier = Modifier,
    onRowClick: ((T) -> Unit)? = null,
    isSelected: ((T) -> Boolean)? = null,
    emptyNote: String? = null,
) {
    /**
     * Theme colors are read once here and reused for the card face, the rules, the empty note and
     * the selected-row fill.
     */
    val colors = MaterialTheme.colorScheme
    /**
     * The clip comes before the background so the surface fill and any selected-row fill are cut
     * to the 16dp corners, and the border is drawn over them with the same shape.
     */
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(colors.surface)
            .border(1.dp, colors.outlineVariant, RoundedCornerShape(16.dp)),
    ) {
        // Header row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(COLUMN_GUTTER),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each header text takes the same weight as the matching cell Row further down, and
            // both rows use 20dp horizontal padding. With the preview weights 2, 1.2, 1.4, 0.8 and
            // 1.2 (sum 6.6), the Name column gets 2/6.6, about 30%, of the width left after four
            // 16dp gutters.
            columns.forEach { column ->
                Text(
                    text = column.header.uppercase(),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(column.weight),
                    textAlign = if (column.alignEnd) TextAlign.End else TextAlign.Start,
                )
            }
        }
        // The header rule is drawn in every case, even when there are no rows to show.
        HorizontalDivider(color = colors.outlineVariant.copy(alpha = HEADER_RULE_ALPHA))

        // The note appears only when rows is empty and a note is given. With no rows and no note,
        // the loop below draws nothing, so only the header and its rule remain.
        if (rows.isEmpty() && emptyNote != null) {
            Text(
                text = emptyNote,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
            )
            // Leaves the Column content lambda, which skips the row loop and any rules after the
            // note.
            return@Column
        }

        rows.forEachIndexed { index, row ->
            if (index > 0) {
                // A rule is drawn only between rows, so none is added under the header rule or
                // below the last row.
                HorizontalDivider(color = colors.outlineVariant.copy(alpha = ROW_RULE_ALPHA))
            }
            // When isSelected is null, every row is treated as unselected.
            val selected = isSelected?.invoke(row) ?: false
            // Background and clickable come before padding, so both the selection fill and the tap
            // area cover the whole padded row.
            val rowModifier = Modifier
                .fillMaxWidth()
                .then(if (selected) Modifier.background(colors.secondaryContainer) else Modifier)
                .then(if (onRowClick != null) Modifier.clickable { onRowClick(row) } else Modifier)
                .padding(horizontal = 20.dp, vertical = 12.dp)
            Row(
                modifier = rowModifier,
                horizontalArrangement = Arrangement.spacedBy(COLUMN_GUTTER),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each cell gets its own weighted Row, so that alignEnd can push the content to
                // the trailing edge with Arrangement.End. The cell lambda runs with that Row as
                // its RowScope.
                columns.forEach { column ->
                    Row(
                        modifier = Modifier.weight(column.weight),
                        horizontalArrangement = if (column.alignEnd) Arrangement.End else Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) { column.cell(this, row) }
                }
            }
        }
    }
}

/**
 * This gap is shared by the header and data rows, so the weighted widths match between them.
 */
private val COLUMN_GUTTER = 16.dp

/**
 * The header rule is more opaque than the rules between rows, so it sets the header apart from the
 * body.
 */
private const val HEADER_RULE_ALPHA = 0.5f

private const val ROW_RULE_ALPHA = 0.35f

// Previews build columns as plain composables over a small data class.
internal data class PreviewExam(val name: String, val kind: String, val dates: String, val classes: Int, val pct: Int, val status: String)

/**
 * The sample rows include zero counts and a dash for dates, which shows how sparse values look in
 * the cells.
 */
internal val previewRows = listOf(
    PreviewExam("UT", "Unit test", "\u2014", 14, 0, "Marking"),
    PreviewExam("Unit Test", "Unit test", "12\u201316 Aug", 14, 93, "Published"),
    PreviewExam("Term 1", "Term", "02\u201309 Sep", 1, 100, "Published"),
    PreviewExam("Term 2", "Term", "18\u201327 Nov", 0, 0, "Draft"),
)

/**
 * Classes is the only end-aligned column, which is how numeric cells are laid out.
 */
@Composable
internal fun previewColumns(): List<DataColumn<PreviewExam>> = listOf(
    DataColumn("Name", weight = 2f) { exam ->
        Text(exam.name, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
    },
    DataColumn("Type", weight = 1.2f) { exam ->
        Text(exam.kind, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    },
    DataColumn("Dates", weight = 1.4f) { exam ->
        Text(exam.dates, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    },
    DataColumn("Classes", weight = 0.8f, alignEnd = true) { exam ->
        Text(exam.classes.toString(), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
    },
    DataColumn("Status", weight = 1.2f) { exam ->
        Text(exam.status, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    },
)

@Preview(widthDp = 1000, heightDp = 340)
@Composable
private fun AppDataTablePreview() {
    AppTheme(darkTheme = false) {
        // No onRowClick or isSelected is passed, so the rows are neither tappable nor highlighted.
        AppDataTable(rows = previewRows, columns = previewColumns())
    }
}

@Preview(widthDp = 1000, heightDp = 340)
@Composable
private fun AppDataTableDarkPreview() {
    AppTheme(darkTheme = true) {
        AppDataTable(rows = previewRows, columns = previewColumns())
    }
}

@Preview(widthDp = 1000, heightDp = 200)
@Composable
private fun AppDataTableEmptyPreview() {
    // Empty columns and rows give an empty header row above the rule, followed by the note.
    AppTheme(darkTheme = false) {
        AppDataTable(
            rows = emptyList<PreviewExam>(),
            columns = emptyList<DataColumn<PreviewExam>>(),
            emptyNote = "No classes yet — pick an exam.",
        )
    }
}

/**
 * Checks that larger font scales still fit within the weighted columns.
 */
@FontScaleWidePreviews
@Composable
private fun AppDataTableFontScalePreview() {
    AppTheme(darkTheme = false) {
        AppDataTable(rows = previewRows, columns = previewColumns())
    }
}
