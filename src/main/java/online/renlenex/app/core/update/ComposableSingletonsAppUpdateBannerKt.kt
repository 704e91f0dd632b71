package online.renlenex.app.core.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Composable lambdas shared by the update banner. */
object ComposableSingletonsAppUpdateBannerKt {
  /**
   * RowScope receiver, so this label can only be placed as content of a row-scoped slot.
   */
  internal val `lambda$-538883684`: @Composable RowScope.() -> Unit = {
    Text(
        text = "Download",
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
    )
  }

  /**
   * Fixed version strings with no-op callbacks; invoking either has no effect.
   */
  internal val `lambda$-770576490`: @Composable () -> Unit = {
    UpdateStrip(
        "1.1.0",
        "1.0.0",
        {},
        {},
    )
  }

  internal val `lambda$-2067106629`: @Composable () -> Unit = {
    UpdateStrip(
        "1.1.0",
        "1.0.0",
        {},
        {},
    )
  }
}
