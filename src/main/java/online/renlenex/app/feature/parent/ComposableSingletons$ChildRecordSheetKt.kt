package online.renlenex.app.feature.parent

import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.ChildGuardian

@Suppress("FunctionName")
object ChildRecordSheetPreviews {
  // Sparse record: a single guardian, with the sixth, eighth and ninth fields cleared.
  internal var `lambda$190164094`: @Composable () -> Unit = {
    RecordSpecimen(
      previewChild.copy(
        previewChild.component1(), previewChild.component2(), previewChild.component3(),
        previewChild.component4(), previewChild.component5(), null, previewChild.component7(),
        null, null, listOf(ChildGuardian("Anita Rao", "Mother", null))
      )
    )
  }

  /**
   * Fully populated child, passed positionally. The two lambdas below pass the same child by name,
   * so all three render the same specimen.
   */
  internal var `lambda$-1149061457`: @Composable () -> Unit = { RecordSpecimen(previewChild) }

  internal var `lambda$-470511640`: @Composable () -> Unit = { RecordSpecimen(child = previewChild) }

  internal var `lambda$-705707458`: @Composable () -> Unit = { RecordSpecimen(child = previewChild) }
}
