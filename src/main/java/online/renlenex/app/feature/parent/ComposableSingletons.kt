package online.renlenex.app.feature.parent

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

import online.renlenex.app.domain.model.ChildFees

/**
 * Preview surfaces for [ParentFeesScreen], each drawn on the theme background with a no-op
 * action handler.
 */
internal object ComposableSingletons {
    /**
     * Fees tab with both the statement and its receipts set, so the two render together.
     */
    val feesStatementSurface = @Composable {
        Surface(color = MaterialTheme.colorScheme.background) {
            ParentFeesScreen(
                state = previewState.copy(
                    tab = ParentTab.FEES,
                    fees = previewStatement,
                    feesReceipts = previewReceipts,
                ),
                onAction = {},
            )
        }
    }

    /** Fees tab with only the class fees set. */
    val feesChildSurface = @Composable {
        Surface(color = MaterialTheme.colorScheme.background) {
            // The copy leaves fees and feesReceipts as previewState holds them, so only classFees
            // differs from the base state.
            ParentFeesScreen(
                state = previewState.copy(
                    tab = ParentTab.FEES,
                    classFees =
                    ChildFees(1L, "500.00", true, null, 0),
                ),
                onAction = {},
            )
        }
    }

    /**
     * Builds the same state as feesStatementSurface.
     */
    val feesStatementPreviewSurface = @Composable {
        Surface(color = MaterialTheme.colorScheme.background) {
            ParentFeesScreen(
                state = previewState.copy(
                    tab = ParentTab.FEES,
                    fees = previewStatement,
                    feesReceipts = previewReceipts,
                ),
                onAction = {},
            )
        }
    }
}
