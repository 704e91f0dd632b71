/*
 * Holds fixed composable lambdas for the subjects screens: button labels, a dialog title and body,
 * edit panes and previews. Edit panes take a Long id; editPane passes it to SubjectEditPane, while
 * emptyEditPane and sampleEditPane ignore it. The preview lambdas draw SubjectsContent or
 * SubjectEditBody over the theme background, using previewState and previewEdit with no-op
 * callbacks, so the layouts render without live data.
 */
package online.renlenex.app.feature.subjects

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSubjectsScreensKt {
  internal val editPane: @Composable (Long) -> Unit = { id: Long -> SubjectEditPane(id) }

  internal val addText: @Composable RowScope.() -> Unit = { Text(text = "Add") }

  internal val cancelText: @Composable RowScope.() -> Unit = { Text(text = "Cancel") }

  internal val newSubjectTitle: @Composable () -> Unit = { Text(text = "New subject") }

  /**
   * removeSubjectText and removeText use the theme's error colour to mark the removing action
   * apart from Keep and Cancel.
   */
  internal val removeSubjectText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Remove subject",
            color = MaterialTheme.colorScheme.error,
        )
    }

  internal val removeText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Remove",
            color = MaterialTheme.colorScheme.error,
        )
    }

  internal val keepText: @Composable RowScope.() -> Unit = { Text(text = "Keep") }

  internal val removeDialogText: @Composable () -> Unit = {
        Text(text = "It comes off every class's list. Exams already held keep their marks for it.")
    }

  /**
   * Draws nothing, so listPreview shows the list with an empty pane.
   */
  internal val emptyEditPane: @Composable (Long) -> Unit = { it: Long -> }

  internal val listPreview: @Composable () -> Unit = {
        Box(Modifier.background(MaterialTheme.colorScheme.background)) {
          // listPreview and listWithEditPanePreview differ only in the third argument (false here,
          // true there) and the pane lambda they pass.
          SubjectsContent(
              previewState,
              { },
              false,
              { },
              emptyEditPane,
          )
        }
    }

  internal val sampleEditPane: @Composable (Long) -> Unit = { it: Long ->
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
          SubjectEditBody(
              previewEdit,
              { },
          )
        }
    }

  internal val listWithEditPanePreview: @Composable () -> Unit = {
        Box(Modifier.background(MaterialTheme.colorScheme.background)) {
          SubjectsContent(
              previewState,
              { },
              true,
              { },
              sampleEditPane,
          )
        }
    }

  internal val editFormPreview: @Composable () -> Unit = {
        Box(Modifier.background(MaterialTheme.colorScheme.background).widthIn(max = 390.dp)) {
          Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
          ) {
            SubjectEditBody(
                previewEdit,
                { },
            )
          }
        }
    }
}
