/*
 * Shows each store issue effect as a snackbar; because showSnackbar suspends until dismissed,
 * effects collected here appear one at a time.
 */
package online.renlenex.app.feature.store

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class StoreIssueEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<StoreIssueEffect> {
    override suspend fun emit(value: StoreIssueEffect) {
        when (value) {
            is StoreIssueEffect.Message -> snackbar.showSnackbar(value.text)
            is StoreIssueEffect.Done -> snackbar.showSnackbar(value.text)
        }
    }
}
