/*
 * Holds composable lambdas for the update banner, kept as single shared values: a bold "Download"
 * label, and two preview lambdas that render UpdateStrip with fixed version strings and empty
 * callbacks.
 */
package online.renlenex.app.core.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Composable lambdas shared by the update banner. */
object ComposableSingletonsAppUpdateBannerKt {
  /**
   * The RowScope receiver means this lambda can only be passed to a row-scoped content slot, such
   * as a button's content.
   */
  internal val downloadButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "Download",
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
    )
  }

  /**
   * Passes "1.1.0" and "1.0.0" with two empty callbacks, so the preview can show the strip without
   * triggering any actions.
   */
  internal val stripPreview: @Composable () -> Unit = {
    UpdateStrip(
        "1.1.0",
        "1.0.0",
        {},
        {},
    )
  }

  /**
   * Uses the same arguments as stripPreview, so both lambdas render the same strip.
   */
  internal val secondStripPreview: @Composable () -> Unit = {
    UpdateStrip(
        "1.1.0",
        "1.0.0",
        {},
        {},
    )
  }
}
