package online.renlenex.app.feature.payroll

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppShimmerText

@Suppress("FunctionName")
object ComposableSingletons {

    /**
     * Sample compositions for the staff salary section: the loading shimmer, the value cards,
     * and the salary form filled from the sample salary.
     */
    object StaffSalarySection {
        /**
         * Each val holds one lambda instance, created when this object is first used and reused by
         * every composition that reads it.
         */
        val lambda1: @Composable () -> Unit = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Three identical placeholder rows; the sample text only sets the shimmer's size.
                repeat(3) {
                    AppShimmerText(
                        text = "Basic salary   \u20b928,000",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        val lambda2: @Composable () -> Unit = {
            Box(Modifier.background(MaterialTheme.colorScheme.background).padding(20.dp)) {
                StaffSalaryCards(StaffSalaryState(14L, false, PayrollSamples.salary), {})
            }
        }
        val lambda3: @Composable () -> Unit = {
            Column(
                Modifier.background(MaterialTheme.colorScheme.surface).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Amounts as form text, without the trailing ".00".
                val comps = PayrollSamples.components
                // Only an exact trailing ".00" is dropped: "28000.00" becomes "28000", while
                // "28000.50" stays as is. If two lines share a componentId, the later line's
                // amount wins.
                val amounts = PayrollSamples.salary.lines.associate { it.componentId to it.amount.removeSuffix(".00") }
                // The state passes ready = true along with the component list and their amounts.
                SalaryForm(
                    state = StaffSalaryState(
                        14L,
                        false,
                        PayrollSamples.salary,
                        ready = true,
                        components = comps,
                        componentAmounts = amounts,
                    ),
                    onEvent = {},
                )
            }
        }
    }
}
