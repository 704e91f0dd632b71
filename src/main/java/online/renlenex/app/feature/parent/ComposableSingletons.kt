/*
 * Holds fixed composable lambdas that render parent-screen previews from shared sample data such
 * as previewState, previewThread and previewInvoice. Each lambda passes a constant state and an
 * onIntent that ignores every intent, so nothing shown can change. The fees previews start from
 * previewState and override fields with copy, while the thread previews build a fresh ParentState.
 * Many entries come in pairs: one wrapped in a Surface for a themed background and one bare, or a
 * body and a Specimen around it.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ChildFees

/**
 * Preview surfaces for [ParentFeesScreen], each drawn on the theme background with a no-op
 * action handler.
 */
internal object ComposableSingletons {
    /**
     * Shows the fees tab with both the statement and the receipts filled in, keeping every other
     * field of previewState.
     */
    val feesStatementSurface = @Composable {
        Surface(color = MaterialTheme.colorScheme.background) {
            ParentFeesScreen(
                state = previewState.copy(
                    tab = ParentTab.FEES,
                    statement = previewStatement,
                    receipts = previewReceipts,
                ),
                onIntent = {},
            )
        }
    }

    /** Fees tab with only the class fees set. */
    val feesChildSurface = @Composable {
        Surface(color = MaterialTheme.colorScheme.background) {
            ParentFeesScreen(
                state = previewState.copy(
                    tab = ParentTab.FEES,
                    fees =
                    ChildFees(1L, "500.00", true, null, 0),
                ),
                onIntent = {},
            )
        }
    }

    /**
     * Builds the same state as feesStatementSurface, so both render identically.
     */
    val feesStatementPreviewSurface = @Composable {
        Surface(color = MaterialTheme.colorScheme.background) {
            ParentFeesScreen(
                state = previewState.copy(
                    tab = ParentTab.FEES,
                    statement = previewStatement,
                    receipts = previewReceipts,
                ),
                onIntent = {},
            )
        }
    }
}

/**
 * Shared composable lambdas for the parent thread sheet: preview bodies that host
 * `ParentThreadContent` on a surface, and the content of the "Call the school" button.
 */
internal object ComposableSingletonsParentThreadSheet {

  @JvmStatic
  val surfaceWithNoteLambda: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.surface) {
      ParentThreadContent(
        state =
          ParentState(thread = previewThread(),
                      replyDraft = "He will come Thursday"),
        onIntent = {},
      )
    }
  }

  @JvmStatic
  val parentThreadWithNoteLambda: @Composable () -> Unit = {
    ParentThreadContent(
      state =
        ParentState(thread = previewThread(),
                    replyDraft = "He will come Thursday"),
      onIntent = {},
    )
  }

  @JvmStatic
  val surfaceWithThreadLambda: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.surface) {
      // Passes threadError as null explicitly. The thread is the same previewThread() that the
      // reply-draft previews use.
      ParentThreadContent(state = ParentState(threadError = null, thread = previewThread()), onIntent = {})
    }
  }

  @JvmStatic
  val parentThreadLambda: @Composable () -> Unit = {
    ParentThreadContent(state = ParentState(threadError = null, thread = previewThread()), onIntent = {})
  }

  /**
   * Differs from surfaceWithThreadLambda only in leaving threadError at its ParentState default.
   */
  @JvmStatic
  val surfaceWithEmptyThreadLambda: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.surface) {
      ParentThreadContent(state = ParentState(thread = previewThread()), onIntent = {})
    }
  }

  @JvmStatic
  val parentThreadEmptyLambda: @Composable () -> Unit = {
    ParentThreadContent(state = ParentState(thread = previewThread()), onIntent = {})
  }

  /**
   * The RowScope receiver lets this serve as a row-based content slot, such as a button's. The
   * icon has no content description because the text beside it already labels it, and the 6 dp
   * spacer separates the 16 dp icon from that text.
   */
  @JvmStatic
  val callButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.Call, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.size(6.dp))
    Text("Call the school")
  }
}

// Shared preview content for the statement detail sheet: each body alone and wrapped in a Specimen.
internal object ComposableSingletonsStatementDetailSheet {
    internal val invoiceBody: @Composable () -> Unit = {
        InvoiceBody(previewInvoice)
    }
    /**
     * Hands the invoiceBody lambda itself to Specimen, so the bare and wrapped previews share one
     * body.
     */
    internal val invoiceSpecimen: @Composable () -> Unit = {
        Specimen(invoiceBody)
    }
    internal val receiptBody: @Composable () -> Unit = {
        ReceiptBody(previewReceipt)
    }
    internal val receiptSpecimen: @Composable () -> Unit = {
        Specimen(receiptBody)
    }
    /**
     * Same content as invoiceBody. invoiceSpecimen2 wraps this copy.
     */
    internal val invoiceBody2: @Composable () -> Unit = {
        InvoiceBody(previewInvoice)
    }
    internal val invoiceSpecimen2: @Composable () -> Unit = {
        Specimen(invoiceBody2)
    }
}
