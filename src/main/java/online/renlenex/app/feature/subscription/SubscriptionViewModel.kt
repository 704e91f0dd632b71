/*
 * Drives the subscription screen as an MVI view model, with the tracker's current value seeding
 * the initial state. Intents routed through onIntent reload the overview, edit the payment
 * reference, send a payment notice, or fetch an invoice or receipt as HTML. Each async action
 * first sets a busy field in state, launches in viewModelScope, and clears that field once the
 * repository answers. Results become either state changes or one-shot effects.
 */
package online.renlenex.app.feature.subscription

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.SubscriptionRepository

/**
 * The subscription hub: the current plan + status, the live ledger (balance due, invoices,
 * payments), and the pay-by-UPI flow.
 *
 * Publishes every fetched overview to the [SubscriptionTracker] so other screens stay in step
 * with this one.
 */
class SubscriptionViewModel(
    private val repository: SubscriptionRepository,
    private val tracker: SubscriptionTracker,
) : MviViewModel<SubscriptionState, SubscriptionIntent, SubscriptionEffect>(
    SubscriptionState(subscription = tracker.state.value),
) {

    /**
     * Runs on construction, so the tracker's subscription is shown until this first fetch answers.
     */
    init {
        reload()
    }

    override fun onIntent(intent: SubscriptionIntent) {
        when (intent) {
            SubscriptionIntent.Refresh -> reload()
            is SubscriptionIntent.ReferenceChanged ->
                setState { copy(reference = intent.value, referenceError = null) }
            SubscriptionIntent.SendNotice -> sendNotice()
            is SubscriptionIntent.OpenInvoice ->
                open("invoice-${intent.invoice.id}", "renlenex-${intent.invoice.invoiceNo}") {
                    repository.invoiceHtml(intent.invoice.id)
                }
            is SubscriptionIntent.OpenReceipt ->
                open("receipt-${intent.receipt.id}", "renlenex-${intent.receipt.receiptNo}") {
                    repository.receiptHtml(intent.receipt.id)
                }
        }
    }

    /** Refresh and the initial load — the last subscription stays shown on failure. */
    fun reload() {
        // Only the error is cleared; the previous subscription stays in state while loading.
        setState { copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = repository.overview()) {
                is AppResult.Success -> {
                    tracker.publish(result.data)
                    setState { copy(loading = false, subscription = result.data) }
                }
                is AppResult.Failure ->
                    setState {
                        copy(loading = false, errorMessage = result.error.message ?: "Couldn't load the subscription")
                    }
            }
        }
    }

    private fun sendNotice() {
        // Trimming comes first, so "  12 " counts as two characters and fails the four-character
        // check.
        val reference = currentState.reference.trim()
        if (reference.length < 4) {
            setState { copy(referenceError = "Enter the UTR or reference number from your bank or UPI app") }
            return
        }
        // The length check runs before this guard, so a too-short reference still gets its field
        // error while a send is in flight.
        if (currentState.sendingNotice) return
        setState { copy(sendingNotice = true) }
        viewModelScope.launch {
            // The amount due is sent as null when no subscription has been loaded yet.
            val result = repository.paymentNotice(reference, currentState.subscription?.amountDue)
            // The flag is cleared before branching, so it resets on success and failure alike.
            setState { copy(sendingNotice = false) }
            when (result) {
                is AppResult.Success -> {
                    // The input is cleared and the sent reference remembered.
                    setState { copy(reference = "", noticeSent = reference) }
                }
                is AppResult.Failure -> {
                    // A validation error keyed "reference" is shown under the input field; any
                    // other failure becomes a one-off message.
                    val msg = (result.error as? DomainError.Validation)?.fieldErrors?.get("reference")
                    if (msg != null) setState { copy(referenceError = msg) }
                    else sendEffect(SubscriptionEffect.Message(result.error.message ?: "Couldn't send. Try again."))
                }
            }
        }
    }

    private fun open(key: String, name: String, fetch: suspend () -> AppResult<String>) {
        if (currentState.opening != null) return // single-flight — a double tap opens the file once
        setState { copy(opening = key) }
        viewModelScope.launch {
            val result = fetch()
            setState { copy(opening = null) }
            when (result) {
                is AppResult.Success ->
                    // Slashes in the document number would break the file name.
                    sendEffect(SubscriptionEffect.OpenDocument(name.replace('/', '-'), result.data))
                is AppResult.Failure ->
                    sendEffect(SubscriptionEffect.Message(result.error.message ?: "Couldn't open it"))
            }
        }
    }
}
