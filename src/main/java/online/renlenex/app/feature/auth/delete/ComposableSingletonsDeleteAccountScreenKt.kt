/*
 * Holds fixed composable lambdas: a Cancel label for a button row, and three preview bodies that
 * render DeleteAccountContent from staffInfo, each changing at most one field, with no-op intent
 * and back callbacks.
 */
package online.renlenex.app.feature.auth.delete

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

public object ComposableSingletonsDeleteAccountScreenKt {
  internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val deleteAccountPreview: @Composable () -> Unit = {
    val state = DeleteAccountState(isLoading = false, info = staffInfo)
    val onIntent: (DeleteAccountIntent) -> Unit = remember { {} }
    val onNavigateBack: () -> Unit = remember { { } }
    DeleteAccountContent(state = state, onIntent = onIntent, onNavigateBack = onNavigateBack)
  }

  /**
   * Same as the baseline preview but with closesSchool set to true, so the content renders that
   * variant.
   */
  internal val closesSchoolPreview: @Composable () -> Unit = {
    val state = DeleteAccountState(isLoading = false, info = staffInfo.copy(closesSchool = true))
    val onIntent: (DeleteAccountIntent) -> Unit = remember { {} }
    val onNavigateBack: () -> Unit = remember { { } }
    DeleteAccountContent(state = state, onIntent = onIntent, onNavigateBack = onNavigateBack)
  }

  /**
   * Variant where requiresPassword is false; copy leaves every other staffInfo field unchanged.
   */
  internal val noPasswordPreview: @Composable () -> Unit = {
    val state = DeleteAccountState(isLoading = false, info = staffInfo.copy(requiresPassword = false))
    val onIntent: (DeleteAccountIntent) -> Unit = remember { {} }
    val onNavigateBack: () -> Unit = remember { { } }
    DeleteAccountContent(state = state, onIntent = onIntent, onNavigateBack = onNavigateBack)
  }
}
