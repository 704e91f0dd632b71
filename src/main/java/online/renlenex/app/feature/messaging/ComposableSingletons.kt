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
    private fun lambda658259087Intent(it: MessagingIntent) {
    }
    private val lambda658259087: @Composable () -> Unit = @Composable {
      lambda858461486Content()
    }
    private fun lambda658259087Long(it: Long) {
    }
    private val lambda858461486: @Composable () -> Unit = @Composable {
      lambda858461486Content()
    }
    private fun lambda858461486Intent(it: MessagingIntent) {
    }
    private fun lambda858461486Long(it: Long) {
    }
    @Composable
    private fun lambda858461486Content() {
      // The Box paints the current MaterialTheme colour scheme's background colour behind the
      // content.
      Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        val state = previewState()
        MessagingHomeContent(
          state = state,
          onIntent = remember { { it: MessagingIntent -> lambda858461486Intent(it) } },
          false,
          remember { { it: Long -> lambda858461486Long(it) } },
        )
      }
    }
    /**
     * Ignores every intent, so tapping in this preview changes nothing.
     */
    private fun lambda1202197718Intent(it: MessagingIntent) {
    }
    private val lambda1202197718: @Composable () -> Unit = @Composable {
      lambda1202197718Content()
    }
    @Composable
    private fun lambda1202197718Content() {
      Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        // copy keeps every other field from previewState and replaces only messageBody with the
        // Holiday template body.
        val state = previewState().copy(
            body = MessageTemplate.Holiday.body,
          )
        MessagingHomeContent(
          state = state,
          onIntent = remember { { it: MessagingIntent -> lambda1202197718Intent(it) } },
          false,
          remember { { it: Long -> lambda1202197718Long(it) } },
        )
      }
    }
    private fun lambda1202197718Long(it: Long) {
    }
  }
}
