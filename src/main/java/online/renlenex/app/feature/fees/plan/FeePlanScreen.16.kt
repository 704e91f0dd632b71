package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.ui.component.AppChoicePills

/** Card content for one fee head column: head picker, caption and a remove action. */
@Composable
private fun ColumnScope.flatCardContent(
    state: FeePlanState,
    column: PlanColumn,
    picked: MutableState<String>,
    scheme: ColorScheme,
    onIntent: (FeePlanIntent) -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Options use each head's name as both key and label. A pick only writes to picked and
        // sends no intent. remember(picked) keeps the same lambda while picked is the same state
        // object.
        AppChoicePills(
            label = "Fee head",
            options = state.columns.map { it.name to it.name },
            selected = column.name,
            onSelect = remember(picked) { { picked.value = it } },
            false,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Caption is lowercased, then its first letter capitalised, e.g. "MONTHLY TOTAL"
            // becomes "Monthly total". weight(1f) pushes Remove to the row's end.
            Text(
                columnCaption(column).lowercase().replaceFirstChar { it.uppercase() },
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            // Clip comes before clickable so the ripple follows the rounded shape. Padding comes
            // after, so it is part of the tap area. The column is identified by name alone.
            Text(
                "Remove",
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onIntent(FeePlanIntent.RemoveColumnClicked(column.name)) }
                    .padding(6.dp),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/** Report a class's rate for one head in the grid. */
private fun onCellChanged(onIntent: (FeePlanIntent) -> Unit, klass: FeePlanClass, column: PlanColumn, it: String) = onIntent(FeePlanIntent.CellChanged(klass.classId, column.name, it))
