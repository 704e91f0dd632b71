/*
 * Holds composable lambdas as fixed values in one object, so each is created once and reused. Some
 * are pieces of the branch list screen: the add-branch prompt row, the sign-out label and the
 * dialog icons. The rest are previews that render BranchListContent with sample states and empty
 * callbacks.
 */
package online.renlenex.app.feature.branch

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AuthBadge

// This class was automatically generated for capturing @Composable lambdas.
internal object ComposableSingletonsBranchListScreenKt {
  // Start of properties and functions containing the captured composables
  val addBranchPromptContent: @Composable () -> Unit = @Composable {
    // Padding sits inside the row, so the row content keeps a 16dp gap at the sides and 14dp above
    // and below.
    Row(
          modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
      // Weight 1f gives this text all the width left after the icon and label, which pushes those
      // two to the end of the row.
      Text(
            text = "Opening another campus?",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
          )
      // A null content description marks the icon as decorative, since the "Add a branch" label
      // next to it already says what it means.
      Icon(Icons.Outlined.Add, null, Modifier.size(18.dp), MaterialTheme.colorScheme.primary)
      Spacer(Modifier.width(6.dp))
      Text(
            text = "Add a branch",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.ExtraBold,
          )
    }
  }

  /**
   * The RowScope receiver means this lambda only fits a content slot that runs inside a row, such
   * as a button's content.
   */
  val signOutButtonText: @Composable RowScope.() -> Unit = {
      Text(
        text = "Sign out",
        fontWeight = FontWeight.ExtraBold,
      )
    }

  val addBranchDialogIcon: @Composable () -> Unit = @Composable {
    AuthBadge(
          icon = Icons.Outlined.Add,
          tint = MaterialTheme.extendedColors.tints.navy,
          size = 48.dp,
        )
  }

  val closeDialogIcon: @Composable () -> Unit = @Composable {
    // "Close" is the only label screen readers get, because this icon has no text beside it.
    Icon(Icons.Outlined.Close, contentDescription = "Close")
  }

  val pickPreview: @Composable () -> Unit = @Composable {
    // The empty onIntent and onBack lambdas let the preview draw the state without doing anything
    // when tapped.
    BranchListContent(state = samplePick(), onIntent = {}, onBack = {})
  }

  val switchPreview: @Composable () -> Unit = @Composable {
    BranchListContent(state = sampleSwitch(), onIntent = {}, onBack = {})
  }

  val secondPickPreview: @Composable () -> Unit = @Composable {
    // Renders the same samplePick() state as pickPreview.
    BranchListContent(state = samplePick(), onIntent = {}, onBack = {})
  }

  val thirdPickPreview: @Composable () -> Unit = @Composable {
    BranchListContent(state = samplePick(), onIntent = {}, onBack = {})
  }

  val createDialogPreview: @Composable () -> Unit = @Composable {
    // copy keeps the rest of samplePick() and only opens the create dialog with a name and code filled
    // in.
    val s = samplePick().copy(
              showCreate = true,
              newName = "West Wing",
              newCode = "WEST",
            )
    // The dialog content comes from the copied state, so the preview shows the create dialog over
    // the sample list.
    BranchListContent(state = s, onIntent = {}, onBack = {})
  }
}
