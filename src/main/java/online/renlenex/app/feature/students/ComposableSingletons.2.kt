package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Composable lambdas of the student list screen: the roster filter, the collect sheet
// and the surface that hosts the collect sheet.
internal object `ComposableSingletons$StudentListScreenKt` {

  /** The roster filter on a surface-coloured background. */
  internal val `lambda-1652997648`: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.surface)) {
      // Fixed student and class ids make the filter render with a selection already made. Intents
      // go to an empty handler, so taps change nothing.
      RosterFilterContent(sampleState().copy(selectedStudentId = 42L, selectedClassId = 1L), onIntent = {  })
    }
  }

  /** The roster filter on a surface-coloured background. */
  internal val `lambda-1787628454`: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.surface)) {
      // This is identical to lambda-1652997648 but is a separate lambda, so editing the sample
      // selection in one does not change the other.
      RosterFilterContent(sampleState().copy(selectedStudentId = 42L, selectedClassId = 1L), onIntent = {  })
    }
  }

  /** The Collect Fee bottom-sheet body. */
  internal val `lambda-884861070`: @Composable () -> Unit = {
    CollectFeeContent(sampleCollectSheet(), onIntent = {  })
  }

  /** The Collect Fee bottom-sheet body inside a Surface. */
  internal val `lambda-1558440489`: @Composable () -> Unit = {
    Surface(content = `lambda-884861070`)
  }
}
