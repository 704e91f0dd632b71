package online.renlenex.app.feature.auth.password

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Captureless composable lambdas of the change-password screen: the log-out button label and the
 * two preview bodies.
 */
internal object ComposableSingletonsChangePasswordScreen {
  // TextButton content: the log-out label.
  @JvmField
  val logOutButtonText: @Composable RowScope.() -> Unit = { Text("Log out") }

  // Preview without a log-out action.
  @JvmField
  val withoutLogOutPreview: @Composable () -> Unit = {
    ChangePasswordContent(
      state = ChangePasswordState(
        isForced = false,
        email = "user@school.example",
      ),
      onIntent = {
      },
      onBack = null,
    )
  }

  // Preview with a log-out action.
  @JvmField
  val withLogOutPreview: @Composable () -> Unit = {
    ChangePasswordContent(
      state = ChangePasswordState(
        email = "user@school.example",
      ),
      onIntent = {
      },
      onBack = {
      },
    )
  }
}
