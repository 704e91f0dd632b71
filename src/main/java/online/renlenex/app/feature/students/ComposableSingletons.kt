package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Composable lambdas for the student list screen.
// The sample student list content is drawn on the theme background, together with the small
// handlers it passes in.
class ComposableSingletons {
  @Composable
  public fun lambda651282714() {
    // Paints the theme background behind the content.
    Box(
      modifier = Modifier.background(MaterialTheme.colorScheme.background),
    ) {
      // Renders sample state with search already active; the toggle, menu, return, cancel and save
      // handlers do nothing, so only intents, opening a student and starting attendance get
      // forwarded.
      StudentListContent(
        state = sampleState(),
        searchActive = true,
        onIntent = { lambda651282714Intent(it) },
        onToggleSearch = { },
        onOpenMenu = { },
        onOpenStudent = { lambda651282714Long(it) },
        onStartAttendance = { lambda651282714Primitive(it) },
        onReturnToToday = { },
        onCancelBulkAttendance = { },
        onSaveAttendance = { },
      )
    }
  }

  // Ignores the intent.
  private fun lambda629001169Intent(it: StudentListIntent) {
  }
}
