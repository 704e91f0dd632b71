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
  internal val `lambda$458511188`: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Clear")
  }
  internal val `lambda$-1315707227`: @Composable() (RowScope.() -> Unit) = @Composable {
    Text("Copy all")
  }
  internal val `lambda$1238788240`: @Composable() (() -> Unit) = @Composable {
    NetworkInspector(
      calls = previewCalls,
      onClear = {},
      onClose = {},
    )
  }
  internal val `lambda$1834964312`: @Composable() (() -> Unit) = @Composable {
    Column(Modifier.fillMaxSize()) {
      // Indexes the third preview call, so previewCalls must hold at least three entries or this
      // throws when composed.
      CallDetail(call = previewCalls[2], onBack = {})
    }
  }
  internal val `lambda$823953597`: @Composable() (() -> Unit) = @Composable {
    // Reuses the detail lambda above as content, drawn over the theme's background color.
    Surface(
      color = MaterialTheme.colorScheme.background,
      content = `lambda$1834964312`,
    )
  }
  /**
   * Same inspector call and arguments as the lambda above.
   */
  internal val `lambda$-1758458438`: @Composable() (() -> Unit) = @Composable {
    NetworkInspector(
      calls = previewCalls,
      onClear = {},
      onClose = {},
    )
  }
}
