/*
 * Shows a class's monthly fee, amount due and this month's collection as three cells in a "Fees"
 * section, with missing values shown as a dash.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.theme.LocalRenlenexColors
import online.renlenex.app.theme.rowChipFitsInline

/**
 * The three fee cells of a class: laid out in a row when they fit inline, stacked otherwise.
 */
@Composable
fun FeesCard(klass: SchoolClass) {
    val scheme = MaterialTheme.colorScheme
    val amber = LocalRenlenexColors.current.amber
    // The due amount arrives as text and is parsed only to choose its colour; null or unparsable
    // text counts as 0.0. For example, "1500" gives amber and "0" gives the normal colour.
    val due = klass.outstandingTotal?.toDoubleOrNull() ?: 0.0
    DetailSection(title = "Fees") {
        // Each cell takes its modifier, so the row can give all of them an equal weight.
        val cells = listOf<@Composable (Modifier) -> Unit>(
            { m -> FeeCell("Monthly fee", klass.monthlyTuitionFee?.let { formatInrFull(it) } ?: "—", null, scheme.onSurface, m) },
            { m ->
                FeeCell(
                    "Due",
                    klass.outstandingTotal?.let { formatInrFull(it) } ?: "—",
                    null,
                    if (due > 0) amber.onColorContainer else scheme.onSurface,
                    m,
                )
            },
            { m -> FeeCell("Collected", klass.collectedThisMonth?.let { formatInrFull(it) } ?: "—", "this month", scheme.onSurface, m) },
        )
        // The cells are built once above, so both layouts draw the same content in the same order.
        if (rowChipFitsInline()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // An equal weight splits the row width into thirds, whatever each amount's length.
                cells.forEach { it(Modifier.weight(1f)) }
            }
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Weight exists only inside a Row, so stacked cells get a plain Modifier and take
                // their natural width.
                cells.forEach { it(Modifier) }
            }
        }
    }
}
