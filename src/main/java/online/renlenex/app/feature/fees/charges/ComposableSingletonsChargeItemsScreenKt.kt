/*
 * Holds fixed composable lambdas for the charge items screen: a hint row for a lazy list, an edit
 * button label, and two previews. Both previews render ChargeItemsContent from sampleState with
 * empty callbacks.
 */
package online.renlenex.app.feature.fees.charges

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsChargeItemsScreenKt {
    /**
     * Typed as a LazyItemScope extension so it fits as a lazy list item body; the 12 dp bottom
     * padding separates the hint from the rows below it.
     */
    internal val chargeItemsHintItem: @Composable LazyItemScope.() -> Unit = { Text("These items can be added to any student at fee collection — e.g. a uniform bought this year.", modifier = Modifier.padding(bottom = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }

    internal val chargeItemsPreview: @Composable () -> Unit = {
        ChargeItemsContent(
            sampleState(),
            {},
            {},
        )
    }

    /**
     * Matches the plain preview except that the form is prefilled, with the amount kept as the
     * string "800", to show the form in a filled-in state.
     */
    internal val filledFormPreview: @Composable () -> Unit = {
        ChargeItemsContent(
            sampleState().copy(
                form = ChargeItemForm(name = "Uniform", amount = "800"),
            ),
            {},
            {},
        )
    }

    internal val editButtonText: @Composable () -> Unit = { Text("Edit") }
}
