/*
 * Both previews render MessagingHomeContent from a copy of previewState() with only a few fields
 * changed, once with a device limit and once in the loading state. Every callback is a no-op and
 * isRefreshing stays false, so neither preview can change its own state.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import online.renlenex.app.domain.model.SmsDevices

// Previews of the messaging home screen on the Activity segment.
@Preview @Composable
private fun MessagingHomeActivityPreview() {
    // The Box fills in the theme's background color behind the content.
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        // Only selectedSegment and smsDevices are overridden here; every other field keeps its
        // previewState() value.
        MessagingHomeContent(
            state = previewState().copy(
                selectedSegment = MessagingSegment.Activity,
                smsDevices = SmsDevices(maxDevices = 16),
            ),
            onIntent = {},
            isRefreshing = false,
            onRefreshGdprStatus = {},
        )
    }
}

@Preview @Composable
private fun MessagingHomeActivityLoadingPreview() {
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        // This differs from the first preview only in setting isLoadingActivity to true;
        // smsDevices keeps its previewState() value.
        MessagingHomeContent(
            state = previewState().copy(
                selectedSegment = MessagingSegment.Activity,
                isLoadingActivity = true,
            ),
            onIntent = {},
            isRefreshing = false,
            onRefreshGdprStatus = {},
        )
    }
}
