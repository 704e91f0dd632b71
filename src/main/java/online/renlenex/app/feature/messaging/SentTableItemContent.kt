package online.renlenex.app.feature.messaging

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import online.renlenex.app.domain.model.NotificationLogItem

// Content of one row in the sent table: the row itself followed by a
// translucent divider. Retry, cancel and failure-detail actions are
// forwarded to `onIntent` with the item's id.
internal class SentTableItemContent(
    private val items: List<NotificationLogItem>,
    private val state: MessagingState,
    private val mixedChannels: Boolean,
    private val onIntent: (MessagingIntent) -> Unit,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException, so the list's item count must
        // equal items.size.
        val item = items[index]
        // Retry and cancel progress shows only on rows whose id equals the in-flight id held in
        // state.
        TableRow(
            item = item,
            schoolName = state.schoolName,
            showChannel = mixedChannels,
            queuePosition = state.log.queuePosition(item),
            isRetrying = state.retryingId == item.id,
            isCancelling = state.cancellingId == item.id,
            onRetry = { onIntent(MessagingIntent.RetryOne(item.id)) },
            onCancel = { onIntent(MessagingIntent.CancelOne(item.id)) },
            onShowFailureDetail = {
                onIntent(MessagingIntent.ShowFailureDetail(item.id))
            },
        )
        // Drawn after every row, including the last.
        HorizontalDivider(
            color = scheme.outlineVariant.copy(alpha = 0.4f),
        )
    }
}
