package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DashboardSummary

// Lays out the student list screen's today tiles and coverage note inside a padded box.
object ComposableSingletonsStudentListScreenKt {
  private fun ignoreIntent(it: StudentListIntent) {}

  @Composable()
  private fun lambda629001169Content() {
    Box(
      modifier = Modifier
          .background(color = MaterialTheme.colorScheme.background)
          .padding(all = 16.dp),
      contentAlignment = Alignment.TopStart
    ) {
      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        // Every status count is zero while the roster holds 1186, so the tiles show a class with
        // nothing recorded yet. Wrapping the callback in remember keeps one lambda instance across
        // recompositions.
        TodayTiles(sampleState().copy(today = sampleToday().copy(
            presentCount = 0L,
            absentCount = 0L,
            unmarkedCount = 0L,
            totalStudents = 1186L
          )), remember {
            { it: StudentListIntent ->
              lambda629001169Intent(it)
            }
          })
        // Only unmarkedCount and totalStudents are overridden here, and its callback is empty, so
        // any intent from the note is dropped.
        CoverageNote(sampleState().copy(today = sampleToday().copy(
            unmarkedCount = 0L,
            totalStudents = 1186L
          )), remember {
            {
            }
          }, modifier = Modifier.padding(top = 10.dp))
      }
    }
  }
}
