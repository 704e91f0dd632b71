/*
 * Keeps composable lambdas as fields of one object, so each is created once and then shared: text
 * slots for a percent suffix, a button label and a publishing note, plus two previews that each
 * render FinalResultContent on the theme background.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletonsFinalResultScreen {
  val percentSuffix: @Composable () -> Unit = @Composable {
    Text(text = "%")
  }

  /**
   * The RowScope receiver lets this lambda fill a Row-scoped content slot.
   */
  val changeButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Change")
  }

  /**
   * The ColumnScope receiver lets this lambda fill a Column-scoped content slot.
   */
  val automaticPublishNote: @Composable ColumnScope.() -> Unit = @Composable {
    Text(
      text = "Automatically, once the total is 100% and every exam is published for their" +
          " child's class.",
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurface,
    )
  }

  val finalResultPreview: @Composable () -> Unit = @Composable {
    Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
      // Passes previewFinal and four empty lambdas, so every callback does nothing in the preview.
      FinalResultContent(
        previewFinal,
        {
        },
        {
        },
        {
        },
        {
        },
      )
    }
  }

  /**
   * Has the same body as finalResultPreview.
   */
  val finalResultPreviewSecond: @Composable () -> Unit = @Composable {
    Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
      FinalResultContent(
        previewFinal,
        {
        },
        {
        },
        {
        },
        {
        },
      )
    }
  }
}
