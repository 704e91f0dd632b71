/*
 * Collects subscription effects from a flow and carries them out: documents go to the platform
 * HTML opener, and messages go to a snackbar.
 */
package online.renlenex.app.feature.subscription

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import online.renlenex.app.core.platform.openHtmlDocument

internal class SubscriptionEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<SubscriptionEffect> {
    override suspend fun emit(value: SubscriptionEffect) {
        // showSnackbar suspends until the snackbar is dismissed, so the next effect waits until
        // then.
        when (value) {
            is SubscriptionEffect.OpenDocument -> openHtmlDocument(value.fileName, value.html)
            is SubscriptionEffect.Message -> snackbar.showSnackbar(value.text)
        }
    }
}
