/*
 * Holds composable lambdas that render RecordSpecimen for the shared previewChild, either
 * unchanged or as a sparse copy. That copy passes every argument to copy by position, so it relies
 * on copy's parameter order matching component1 through component7.
 */
package online.renlenex.app.feature.parent

import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.ChildGuardian

@Suppress("FunctionName")
object ChildRecordSheetPreviews {
  // Sparse record: a single guardian, with the sixth, eighth and ninth fields cleared.
  internal var sparseRecordSpecimen: @Composable () -> Unit = {
    RecordSpecimen(
      previewChild.copy(
        previewChild.component1(), previewChild.component2(), previewChild.component3(),
        previewChild.component4(), previewChild.component5(), null, previewChild.component7(),
        null, null, listOf(ChildGuardian("Anita Rao", "Mother", null))
      )
    )
  }

  /**
   * Passes previewChild positionally, while both ByName variants pass it by name, so all three
   * render identical content.
   */
  internal var recordSpecimen: @Composable () -> Unit = { RecordSpecimen(previewChild) }

  internal var recordSpecimenByName: @Composable () -> Unit = { RecordSpecimen(child = previewChild) }

  internal var recordSpecimenByName2: @Composable () -> Unit = { RecordSpecimen(child = previewChild) }
}
