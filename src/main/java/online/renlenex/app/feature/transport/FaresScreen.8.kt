package online.renlenex.app.feature.transport

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SCHOOL_YEAR_MONTHS
import online.renlenex.app.domain.model.monthShortName
import online.renlenex.app.theme.extendedColors

@Composable
private fun paddedFaresContent(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    padding: PaddingValues,
) {
    // Padding goes on before BoxWithConstraints, so the body measures the width left after the
    // scaffold insets, not the full screen.
    BoxWithConstraints(Modifier.fillMaxSize().padding(padding)) {
        faresContentBody(state, onIntent)
    }
}

/**
 * Body of the billing months card: one check per school-year month, then a line on how many months are
 * left unbilled and what that means for the bills.
 */
@Composable
private fun ColumnScope.monthsCardColumn(
    state: FaresState,
    scheme: ColorScheme,
    onIntent: (FaresIntent) -> Unit,
) {
    Column(Modifier.padding(16.dp)) {
        // Rows hold at most six chips and wrap sooner when the width is too narrow for six.
        FlowRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            maxItemsInEachRow = 6,
        ) {
            // A chip is on when its month is in state.months, the months left unbilled; a tap only
            // sends ToggleMonth, and the chip changes once new state arrives.
            SCHOOL_YEAR_MONTHS.forEach { month ->
                MonthCheck(
                    month = month,
                    on = state.months.contains(month),
                    enabled = state.canEdit,
                    onToggle = { onIntent(FaresIntent.ToggleMonth(month)) },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // Summary of the unbilled months, in amber once any are picked.
        val unbilled = state.months.size
        Text(
            if (unbilled == 0) {
                "Tap a month to stop billing transport in it."
            } else {
                "$unbilled ${if (unbilled == 1) "month" else "months"} not billed."
            },
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Bold,
            color =
                if (unbilled == 0) {
                    scheme.onSurfaceVariant
                } else {
                    // Uses the same amber as a picked chip's label, so the count matches the chips
                    // it sums.
                    MaterialTheme.extendedColors.tints.amber.onColorContainer
                },
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "Monthly bills for these months leave the bus line off; every other fee still bills. A band " +
                "billed quarterly or per term is billed whole.",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
    }
}

/**
 * Round month chip. With enabled false the Surface ignores taps, so a read-only screen still shows
 * which months are unbilled.
 */
@Composable
private fun MonthCheck(
    month: Int,
    on: Boolean,
    enabled: Boolean,
    onToggle: () -> Unit,
) {
    // Picked chips fill with amber and drop the border; unpicked ones stay transparent, so the
    // outline alone marks their edge.
    val amber = MaterialTheme.extendedColors.tints.amber
    val scheme = MaterialTheme.colorScheme
    // The semantics read the state the paint does — "Not billed", not "unchecked".
    Surface(
        onClick = onToggle,
        enabled = enabled,
        modifier =
            Modifier.semantics {
                selected = on
                stateDescription = if (on) "Not billed" else "Billed"
            },
        shape = CircleShape,
        color = if (on) amber.colorContainer else Color.Transparent,
        border = if (on) null else BorderStroke(1.dp, scheme.outlineVariant),
    ) {
        Text(
            monthShortName(month),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.ExtraBold,
            color = if (on) amber.onColorContainer else scheme.onSurface,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        )
    }
}
