package online.renlenex.app.feature.students

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

// Composable lambdas that show the collect-fee sheet and the receipt with sample data,
// each wrapped in a Surface.
object `ComposableSingletons$StudentListScreenKt` {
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

  // Ignores the given intent.
  private fun ignoreIntent(intent: StudentListIntent): Unit = Unit
}
