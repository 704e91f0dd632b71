/*
 * Draws one salary-run line as a card in a lazy list, looked up by index. The card gets the run's
 * draft flag, and a click sends an OpenLine intent with the line's id.
 */
package online.renlenex.app.feature.payroll

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SalaryRunLine

internal class SalaryRunItemContent(
    private val items: List<SalaryRunLine>,
    private val state: SalaryRunState,
    private val onIntent: (SalaryRunIntent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) = scope.run {
        // The index must lie within items, so the list's item count has to equal items.size.
        val line = items[index]
        LineCard(
            line = line,
            draft = state.isDraft,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp),
            onClick = { onIntent(SalaryRunIntent.OpenLine(line.id)) },
        )
    }
}
