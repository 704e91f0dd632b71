/*
 * Defines three composable lambdas that each draw MessagingHomeContent in a Box filled with the
 * theme background, changing only the state passed in. Every variant starts from previewState()
 * and overrides fields with copy, so edits to previewState reach all three previews, and
 * permission is always granted.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import online.renlenex.app.domain.model.SmsDevices

// Preview content for the messaging home screen, drawn on the theme background
// with no-op intent and conversation handlers.
internal object ComposableSingletonsMessagingHomeScreenKt {
  /**
   * Uses previewState() unchanged as the baseline variant.
   */
  val messagingHomePreview: @Composable () -> Unit = {
    Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
      MessagingHomeContent(
        state = previewState(),
        onIntent = {},
        hasPermission = true,
        onOpenConversation = {},
      )
    }
  }

  /**
   * Sets a device list with maxDevices of 16 and clears both the pending history import and its
   * result.
   */
  val smsDevicesPreview: @Composable () -> Unit = {
    Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
      MessagingHomeContent(
        state = previewState().copy(
          smsDevices = SmsDevices(maxDevices = 16),
          pendingHistoryImport = null,
          historyImportResult = null,
        ),
        onIntent = {},
        hasPermission = true,
        onOpenConversation = {},
      )
    }
  }

  /**
   * Marks an import as running, with 75 of 200 items processed for the user preview_u.
   */
  val importProgressPreview: @Composable () -> Unit = {
    Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
      MessagingHomeContent(
        state = previewState().copy(
          smsDevices = SmsDevices(),
          pendingHistoryImport = null,
          historyImportResult = null,
          importing = true,
          importProgress = HistoryImportProgress(userId = "preview_u", processed = 75L, total = 200L),
        ),
        onIntent = {},
        hasPermission = true,
        onOpenConversation = {},
      )
    }
  }
}
