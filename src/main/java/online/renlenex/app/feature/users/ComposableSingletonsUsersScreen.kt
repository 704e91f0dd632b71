/*
 * Each val holds one composable lambda, created once with the object: a dropdown arrow icon with
 * no content description, three fixed menu labels, two previews of UsersContent built from
 * previewState, and a Boolean-taking slot.
 */
package online.renlenex.app.feature.users

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Cached composable lambdas used by UsersScreen: icons, menu labels and sample content.
internal object ComposableSingletonsUsersScreen {
  internal val dropDownIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.ArrowDropDown, contentDescription = null)
  }

  internal val linkToStaffText: @Composable () -> Unit = {
    Text(text = "Link to staff member")
  }

  internal val resetPasswordText: @Composable () -> Unit = {
    Text(text = "Reset password")
  }

  internal val changeRoleText: @Composable () -> Unit = {
    Text(text = "Change role")
  }

  internal val usersPreview: @Composable () -> Unit = {
    UsersContent(
      state = previewState,
      onIntent = {},
      onBack = {},
    )
  }

  /**
   * Takes the same arguments as usersPreview, so both render identical content.
   */
  internal val usersPreview2: @Composable () -> Unit = {
    UsersContent(
      state = previewState,
      onIntent = {},
      onBack = {},
    )
  }

  /**
   * Ignores its Boolean argument and emits nothing, so passing it leaves that slot empty.
   */
  internal val noOpBooleanContent: @Composable (Boolean) -> Unit = { it: Boolean ->
    Unit
  }
}
