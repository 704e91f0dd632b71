/*
 * Holds the network inspector's composable lambdas as single shared instances: two Text labels
 * typed for RowScope content slots, and previews. These previews draw the inspector over
 * previewCalls with no-op callbacks. callDetailPreview puts callDetailColumn inside a Surface with
 * the theme background.
 */
@file:Suppress("TestOnly", "ComposableLambdaParameterPosition")

package online.renlenex.app.core.debug

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsNetworkInspectorKt {
  internal val clearButtonText: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Clear")
  }
  internal val copyAllButtonText: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Copy all")
  }
  internal val listPreview: @Composable() (() -> Unit) = @Composable {
    NetworkInspector(
      calls = previewCalls,
      onClear = {},
      onClose = {},
    )
  }
  internal val callDetailColumn: @Composable() (() -> Unit) = @Composable {
    Column(Modifier.fillMaxSize()) {
      // Index 2 needs previewCalls to hold at least three calls; with fewer, the lookup throws
      // when this lambda runs.
      CallDetail(call = previewCalls[2], onBack = {})
    }
  }
  internal val callDetailPreview: @Composable() (() -> Unit) = @Composable {
    Surface(
      color = MaterialTheme.colorScheme.background,
      content = callDetailColumn,
    )
  }
  /**
   * Builds the same inspector, with the same arguments, as listPreview.
   */
  internal val secondListPreview: @Composable() (() -> Unit) = @Composable {
    NetworkInspector(
      calls = previewCalls,
      onClear = {},
      onClose = {},
    )
  }
}
