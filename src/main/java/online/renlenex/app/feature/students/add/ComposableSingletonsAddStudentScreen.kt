/*
 * Holds two reusable composable lambdas for the add-student screen. One is a small amber-tinted
 * note saying nothing will be billed. The other is a preview that renders AddStudentContent with a
 * sample name, an error message and two no-op callbacks.
 */
package online.renlenex.app.feature.students.add

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import online.renlenex.app.theme.extendedColors

public object ComposableSingletonsAddStudentScreen {
  /**
   * The ColumnScope receiver means this lambda can only be invoked from inside a Column or another
   * ColumnScope content block.
   */
  internal val nothingBilledNote: @Composable ColumnScope.() -> Unit = {
    Text(
      "Nothing will be billed. You can raise it later from the student's page.",
      color = MaterialTheme.extendedColors.tints.amber.onColorContainer,
      style = MaterialTheme.typography.bodySmall,
    )
  }

  // Preview content with sample data.
  internal val addStudentPreview: @Composable () -> Unit = {
    AddStudentContent(
      AddStudentState(
        studentName = "Riya Verma",
        errorMessage = "Please wait for the upload to finish.",
      ),
      {},
      {},
    )
  }
}
