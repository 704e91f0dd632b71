package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Callers pass single separately, so the narrow layout never calls left or right and must itself
 * show whatever they hold.
 */
@Composable
private fun TwoColumns(
    left: @Composable () -> Unit,
    right: @Composable () -> Unit,
    single: @Composable () -> Unit,
) {
    // maxWidth comes from the parent's constraints, not the screen width.
    BoxWithConstraints {
        // Wide layouts show left and right side by side; narrow ones show the single column.
        if (maxWidth >= 640.dp) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the width left after the 14.dp gap; at exactly 640.dp each
                // column gets (640 − 14) / 2 = 313.dp.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    left()
                }
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    right()
                }
            }
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                single()
            }
        }
    }
}
