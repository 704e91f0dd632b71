/*
 * Consumes publish-invoices effects from a flow: document effects open their HTML through the
 * platform helper, and error effects show a snackbar, suspending until it is dismissed, so later
 * effects wait. Published effects trigger nothing here.
 */
package online.renlenex.app.feature.fees.publish

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

import online.renlenex.app.core.platform.openHtmlDocument

internal class SnackbarEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<PublishInvoicesEffect> {
    override suspend fun emit(value: PublishInvoicesEffect) {
        when (value) {
            is PublishInvoicesEffect.OpenDocument -> openHtmlDocument(value.fileName, value.html)
            is PublishInvoicesEffect.Error -> snackbar.showSnackbar(value.message)
            // A completed publish needs no snackbar or document, so this branch does nothing.
            PublishInvoicesEffect.Published -> Unit
        }
    }
}
