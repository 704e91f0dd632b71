/*
 * Holds preview composables for the messaging home content. Each one paints the theme background,
 * builds a state from previewState, and passes MessagingHomeContent callbacks that discard every
 * intent and Long value, so the previews render without acting on any input.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// Preview lambdas for the messaging home screen, with their no-op intent and long callbacks.
object ComposableSingletons {
  object MessagingHomeScreen {
    private fun homePreviewOnIntent(it: MessagingIntent) {
    }
    private val homePreview: @Composable () -> Unit = @Composable {
      homePreviewContent()
    }
    private fun homePreviewOnOpenDirectMessage(it: Long) {
    }
    private val secondHomePreview: @Composable () -> Unit = @Composable {
      homePreviewContent()
    }
    private fun secondHomePreviewOnIntent(it: MessagingIntent) {
    }
    private fun secondHomePreviewOnOpenDirectMessage(it: Long) {
    }
    @Composable
    private fun homePreviewContent() {
      // The Box paints the current MaterialTheme colour scheme's background colour behind the
      // content.
      Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        val state = previewState()
        MessagingHomeContent(
          state = state,
          onIntent = remember { { it: MessagingIntent -> secondHomePreviewOnIntent(it) } },
          false,
          remember { { it: Long -> secondHomePreviewOnOpenDirectMessage(it) } },
        )
      }
    }
    /**
     * Ignores every intent, so tapping in this preview changes nothing.
     */
    private fun holidayTemplatePreviewOnIntent(it: MessagingIntent) {
    }
    private val holidayTemplatePreview: @Composable () -> Unit = @Composable {
      holidayTemplatePreviewContent()
    }
    @Composable
    private fun holidayTemplatePreviewContent() {
      Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        // copy keeps every other field from previewState and replaces only messageBody with the
        // Holiday template body.
        val state = previewState().copy(
            body = MessageTemplate.Holiday.body,
          )
        MessagingHomeContent(
          state = state,
          onIntent = remember { { it: MessagingIntent -> holidayTemplatePreviewOnIntent(it) } },
          false,
          remember { { it: Long -> holidayTemplatePreviewOnOpenDirectMessage(it) } },
        )
      }
    }
    private fun holidayTemplatePreviewOnOpenDirectMessage(it: Long) {
    }
  }
}
