/*
 * Supplies fixed composable lambdas that each render FailureDetailContent for a failed log item
 * built by previewFailedItem, passing isRetrying as false and empty dismiss and retry callbacks.
 * The lambdas differ only in the error text given to the builder, and one also changes the item's
 * channel.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.NotificationLogItem

// Compose preview accessor singletons.
internal object ComposableSingletonsFailureDetailSheet {
    /**
     * Uses an error text reporting a carrier refusal with numeric code and modem details plus SIM
     * state.
     */
    val carrierRefusedPreview: @Composable () -> Unit = {
        FailureDetailContent(
            item = previewFailedItem(
                error = "Carrier refused the message (code 1, modem 38; SIM ready, Jio)",
            ),
            isRetrying = false,
            onDismiss = {},
            onRetry = {},
        )
    }

    val carrierRefusedPreviewAlt: @Composable () -> Unit = {
        FailureDetailContent(
            item = previewFailedItem(
                error = "Carrier refused the message (code 1, modem 38; SIM ready, Jio)",
            ),
            isRetrying = false,
            onDismiss = {},
            onRetry = {},
        )
    }

    /**
     * Same setup, with an error text describing a missing SIM and no network registration.
     */
    val noSimPreview: @Composable () -> Unit = {
        FailureDetailContent(
            item = previewFailedItem(
                error = "No SIM in the phone (code 1; no sim in the phone, not registered to a network)",
            ),
            isRetrying = false,
            onDismiss = {},
            onRetry = {},
        )
    }

    /**
     * This is the only lambda that alters the built item: copy keeps its other fields and sets the
     * channel to WHATSAPP, paired with a template-not-found error.
     */
    val templatePreview: @Composable () -> Unit = {
        FailureDetailContent(
            item = previewFailedItem(
                error = "(#132001) Template name does not exist in the translation — template name " +
                    "payment_receipt was not found for language en_US",
            ).copy(channel = MessageChannel.WHATSAPP),
            isRetrying = false,
            onDismiss = {},
            onRetry = {},
        )
    }
}
