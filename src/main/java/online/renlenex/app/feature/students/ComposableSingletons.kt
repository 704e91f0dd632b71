package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
  private fun lambda651282714Intent(it: StudentListIntent) {
  }

  // Ignores the student id.
  private fun lambda651282714Long(it: Long) {
  }

  // Ignores the attendance start, whatever it carries.
  private fun <T> lambda651282714Primitive(it: T) {
  }
}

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

  // The collect-fee sheet and the receipt with sample data, each wrapped in a Surface.
  private val collectFeeContent: @Composable () -> Unit = { ->
    CollectFeeContent(sampleCollectSheet(), onIntent = `ComposableSingletons$StudentListScreenKt`::onCollectIntent)
  }

  /**
   * Built once when the object loads, so every caller reuses the same lambda instance.
   */
  private val receiptContent: @Composable () -> Unit = { ->
    Column {
      ReceiptContent(sampleReceipt(), null, onIntent = `ComposableSingletons$StudentListScreenKt`::onReceiptIntent)
    }
  }

  @JvmField
  val receiptSurface: @Composable () -> Unit = { ->
    Surface(content = receiptContent)
  }

  @JvmField
  val collectFeeSurface: @Composable () -> Unit = { ->
    Surface(content = collectFeeContent)
  }

  // Intents from the sample receipt are ignored.
  private fun onReceiptIntent(intent: StudentListIntent): Unit = Unit

  // Intents from the sample collect sheet are ignored.
  private fun onCollectIntent(intent: StudentListIntent): Unit = Unit
}
