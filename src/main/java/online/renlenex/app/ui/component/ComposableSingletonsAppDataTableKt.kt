/*
 * Holds composable lambdas as fields of one object: five cell renderers that each draw one
 * PreviewExam property as text inside a table row, and four preview bodies that place an
 * AppDataTable on a themed background with 20dp padding. The previews show the table with a
 * selected row, with no rows and a note, and with no isSelected rule. The cell lambdas only read
 * the exam they are given and keep no state of their own.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ComposableSingletonsAppDataTableKt {
  /**
   * The name uses semibold body text, so it stands apart from the smaller, muted text of the kind
   * and dates cells.
   */
  internal val nameCell: @Composable RowScope.(PreviewExam) -> Unit = @Composable {
      exam: PreviewExam ->
    Text(text = exam.name, fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyMedium)
  }

  internal val selectedRowPreview: @Composable () -> Unit =
      @Composable {
    Column(modifier = Modifier.background(MaterialTheme.colorScheme.background).padding(20.dp)) {
      // Selection is decided per row by an exact, case-sensitive name match, so a row named "unit
      // test" would not be marked.
      AppDataTable(rows = previewRows, columns = previewColumns(), onRowClick = {},
          isSelected = {
          it.name == "Unit Test"
      })
    }
  }

  internal val emptyTablePreview: @Composable () -> Unit =
      @Composable {
    Column(modifier = Modifier.background(MaterialTheme.colorScheme.background).padding(20.dp)) {
      // An empty row list puts the table in its empty case, and emptyNote gives it the text for
      // that case.
      AppDataTable(rows = emptyList<PreviewExam>(), columns = previewColumns(),
          emptyNote = "No exams for this year yet.")
    }
  }

  internal val kindCell: @Composable RowScope.(PreviewExam) -> Unit =
      @Composable {
      exam: PreviewExam ->
    Text(text = exam.kind,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall)
  }

  internal val datesCell: @Composable RowScope.(PreviewExam) -> Unit =
      @Composable {
      exam: PreviewExam ->
    Text(text = exam.dates,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall)
  }

  internal val classesCell: @Composable RowScope.(PreviewExam) -> Unit =
      @Composable {
      // classes goes through toString because Text takes a String.
      exam: PreviewExam ->
    Text(text = exam.classes.toString(), style = MaterialTheme.typography.bodySmall)
  }

  internal val statusCell: @Composable RowScope.(PreviewExam) -> Unit =
      @Composable {
      exam: PreviewExam ->
    Text(text = exam.status, style = MaterialTheme.typography.bodySmall)
  }

  internal val secondSelectedRowPreview: @Composable () -> Unit =
      @Composable {
    Column(modifier = Modifier.background(MaterialTheme.colorScheme.background).padding(20.dp)) {
      // Uses the same rule as selectedRowPreview: only rows named exactly "Unit Test" are marked
      // selected.
      AppDataTable(rows = previewRows, columns = previewColumns(), onRowClick = {},
          isSelected = {
          it.name == "Unit Test"
      })
    }
  }

  internal val unselectedPreview: @Composable () -> Unit =
      @Composable {
    Column(modifier = Modifier.background(MaterialTheme.colorScheme.background).padding(20.dp)) {
      // No isSelected is passed here, so the table's default for that parameter applies.
      AppDataTable(rows = previewRows, columns = previewColumns(), onRowClick = {})
    }
  }
}
