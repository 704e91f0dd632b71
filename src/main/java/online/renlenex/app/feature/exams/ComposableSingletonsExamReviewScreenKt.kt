/*
 * Supplies ready-made composable lambdas for the exam review screen: labels, icons and button
 * contents for editing, adding classes, deleting, publishing and taking an exam back from parents.
 * The text lambdas take no parameters and capture no outside state, so each is built once and can
 * be passed wherever a slot expects content. The two preview lambdas draw ExamReviewContent from
 * previewState inside a themed background.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, capture-free composable lambdas used by the exam review screen and its previews.
object ComposableSingletonsExamReviewScreenKt {
  internal val editExamText: @Composable () -> Unit = {
    Text(
      text = "Edit exam"
    )
  }


  /**
   * Renders the same label as editExamText, so a second place on the screen can get its own slot
   * value with identical output.
   */
  internal val secondEditExamText: @Composable () -> Unit = {
    Text(
      text = "Edit exam"
    )
  }


  internal val addClassesText: @Composable () -> Unit = {
    Text(
      text = "Add classes"
    )
  }


  internal val examOptionsIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.MoreVert,
      contentDescription = "Exam options"
    )
  }


  internal val deleteExamText: @Composable () -> Unit = {
    Text(
      text = "Delete exam"
    )
  }


  /**
   * This only displays the deletion rule; whether an exam with marks can be deleted is decided
   * elsewhere.
   */
  internal val deleteRuleText: @Composable () -> Unit = {
    Text(
      text = "Only an exam with no marks entered can be deleted."
    )
  }


  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so this lambda can be
   * passed straight to a button.
   */
  internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Cancel"
    )
  }


  internal val keepButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Keep"
    )
  }


  /**
   * The theme's error color marks this as the destructive choice next to the Cancel and Keep
   * labels.
   */
  internal val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Delete",
      color = MaterialTheme.colorScheme.error
    )
  }


  internal val takeBackExplanationText: @Composable () -> Unit = {
    Text(
      text = "Parents stop seeing it until you publish again. No marks are changed."
    )
  }


  internal val keepPublishedButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Keep it published"
    )
  }


  internal val takeBackButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Take back"
    )
  }


  internal val secondCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Cancel"
    )
  }


  internal val publishButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Publish"
    )
  }


  internal val secondTakeBackButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Take back"
    )
  }


  internal val takeBackFromParentsButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = "Take back from parents"
    )
  }


  /**
   * The icon has a null contentDescription because the text after it already names the action. The
   * 6dp spacer keeps the 18dp icon apart from the label.
   */
  internal val addClassesButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Add,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      text = "Add classes"
    )
  }


  internal val reviewPreview: @Composable () -> Unit = {
    Box(
      modifier = Modifier.background(color = MaterialTheme.colorScheme.background)
    ) {
      // Passes previewState and four empty callbacks; the third takes two arguments, so clicks in
      // a preview do nothing.
      ExamReviewContent(
        previewState,
        {},
        {},
        { _, _ -> },
        {},
      )
    }
  }


  /**
   * Builds the same tree as reviewPreview, also from previewState.
   */
  internal val secondReviewPreview: @Composable () -> Unit = {
    Box(
      modifier = Modifier.background(color = MaterialTheme.colorScheme.background)
    ) {
      ExamReviewContent(
        previewState,
        {},
        {},
        { _, _ -> },
        {},
      )
    }
  }
}
