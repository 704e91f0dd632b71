package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily

// Content of the save bar: lays out its note, discard and save actions in a column on narrow
// widths and in a row on wide ones.
@Composable
private fun BoxWithConstraintsScope.saveBarContent(
    state: FeePlanState,
    amber: ColorFamily,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // Responsive layout
    if (maxWidth < 600.dp) {
        // Phone/Narrow: Stack vertically
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Unweighted here, because the note gets its own line in the column.
            saveBarNote(state, amber, Modifier)
            // Action buttons
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                saveBarDiscard(onIntent)
                // Save takes the weight, so on narrow widths it stretches across whatever width
                // the discard button leaves.
                saveBarSave(state, onIntent, Modifier.weight(1f))
            }
        }
    } else {
        // Tablet/Wide: Row layout
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Here the note takes the weight instead, which pushes discard and save to the right
            // edge at their natural widths. A width of exactly 600dp lands in this branch.
            saveBarNote(state, amber, Modifier.weight(1f))
            saveBarDiscard(onIntent)
            saveBarSave(state, onIntent, Modifier)
        }
    }
}
