package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas for the parent thread sheet: preview bodies that host
 * `ParentThreadContent` on a surface, and the content of the "Call the school" button.
 */
internal object ComposableSingletons {

  @JvmStatic
  val surfaceWithNoteLambda: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.surface) {
      // The pending note is shown alongside the thread. onPillTap is a no-op, so tapping a pill
      // does nothing here.
      ParentThreadContent(
        state =
          ParentState(sheetOpen = false, thread = previewThread(),
                      pendingNote = "He will come Thursday"),
        onPillTap = {},
      )
    }
  }

  /**
   * Same state as surfaceWithNoteLambda, but without the Surface behind it.
   */
  @JvmStatic
  val parentThreadWithNoteLambda: @Composable () -> Unit = {
    ParentThreadContent(
      state =
        ParentState(sheetOpen = false, thread = previewThread(),
                    pendingNote = "He will come Thursday"),
      onPillTap = {},
    )
  }

  @JvmStatic
  val surfaceWithThreadLambda: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.surface) {
      ParentThreadContent(state = ParentState(sheetOpen = false, error = null, thread = previewThread(empty = false)), onPillTap = {})
    }
  }

  @JvmStatic
  val parentThreadLambda: @Composable () -> Unit = {
    ParentThreadContent(state = ParentState(sheetOpen = false, error = null, thread = previewThread(empty = false)), onPillTap = {})
  }

  @JvmStatic
  val surfaceWithEmptyThreadLambda: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.surface) {
      ParentThreadContent(state = ParentState(sheetOpen = false, thread = previewThread()), onPillTap = {})
    }
  }

  @JvmStatic
  val parentThreadEmptyLambda: @Composable () -> Unit = {
    ParentThreadContent(state = ParentState(sheetOpen = false, thread = previewThread()), onPillTap = {})
  }

  /**
   * The RowScope receiver lays out the 16dp icon, a 6dp gap and the label left to right. The icon
   * has no content description because the text beside it already names the action.
   */
  @JvmStatic
  val callButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.Call, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.size(6.dp))
    Text("Call the school")
  }
}
