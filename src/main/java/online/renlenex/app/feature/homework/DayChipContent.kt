/*
 * Shows one day chip's label as a single line of Text. The label string comes from dayChipLabel,
 * which is given both the chip's day and today's date.
 */
package online.renlenex.app.feature.homework

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate

internal class DayChipContent(
    private val day: LocalDate,
    private val today: LocalDate,
) {
    @Composable
    operator fun invoke() {
        // maxLines = 1 stops a long label from growing the chip's height. The padding sets the
        // chip's size around the text.
        Text(
            text = dayChipLabel(day, today),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
