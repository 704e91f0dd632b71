package online.renlenex.app.feature.fees.invoices

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each lambda is held in a val, so it is built once. All handlers do nothing, and each preview
 * remembers its own SnackbarHostState.
 */
internal object `ComposableSingletons$InvoiceListScreenKt` {

    // ─────────────────────────────────────────────────────────────────────────
    // InvoiceListContent — empty state
    // ─────────────────────────────────────────────────────────────────────────
    val `lambda$68972999`: @Composable () -> Unit = {
        Box(Modifier.width(520.dp).height(420.dp)) {
            // The list is empty while a search query is set and totalCount is 33. This differs
            // from the no-batches case below, which has no query. The selection is cleared along
            // with the batches so it never names a batch that isn't listed.
            InvoiceListContent(
                state = previewState.copy(
                    batches = emptyList(),
                    selectedBatchId = 0L,
                    selectedBatch = null,
                    searchQuery = "sept 2026",
                    totalCount = 33,
                ),
                onEvent = {},
                onNavigateToBuilder = {},
                onNavigateToParentPreview = {},
                onNavigateBack = {},
                snackbarHostState = remember { SnackbarHostState() },
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // InvoiceListContent — with data
    // ─────────────────────────────────────────────────────────────────────────
    val `lambda$1984095933`: @Composable () -> Unit = {
        Box(Modifier.width(1000.dp).height(560.dp)) {
            // The full previewState is shown at 1000 dp wide.
            InvoiceListContent(
                state = previewState,
                onEvent = {},
                onNavigateToBuilder = {},
                onNavigateToParentPreview = {},
                onNavigateBack = {},
                snackbarHostState = remember { SnackbarHostState() },
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Close button label
    // ─────────────────────────────────────────────────────────────────────────
    val `lambda$261543046`: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Dismiss button label of the withdraw dialog
    // ─────────────────────────────────────────────────────────────────────────
    val `lambda$606371208`: @Composable RowScope.() -> Unit = {
        Text("Keep them")
    }

    // ─────────────────────────────────────────────────────────────────────────
    // InvoiceListContent — with data, narrow layout
    // ─────────────────────────────────────────────────────────────────────────
    val `lambda$-444184939`: @Composable () -> Unit = {
        Box(Modifier.width(360.dp).height(640.dp)) {
            // This uses the same state as the wide case but at 360 dp, so only the width changes
            // between the two.
            InvoiceListContent(
                state = previewState,
                onEvent = {},
                onNavigateToBuilder = {},
                onNavigateToParentPreview = {},
                onNavigateBack = {},
                snackbarHostState = remember { SnackbarHostState() },
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // WithdrawRunDialog — normal (invoices to withdraw)
    // ─────────────────────────────────────────────────────────────────────────
    val `lambda$-474845646`: @Composable () -> Unit = {
        Box(Modifier.width(420.dp).height(620.dp)) {
            // withdrawTarget is set to the same previewRun passed as run, so the parameter and the
            // state agree.
            WithdrawRunDialog(
                run = previewRun,
                state = previewState.copy(withdrawTarget = previewRun),
                onEvent = {},
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // WithdrawRunDialog — no invoices left in the run
    // ─────────────────────────────────────────────────────────────────────────
    val `lambda$880918217`: @Composable () -> Unit = {
        val empty = previewRun.copy(
            total_invoices = 0,
            active_invoices = 0,
            total_amount = "0.00",
            cancelled_invoices = 0,
            invoices = emptyList(),
        )
        Box(Modifier.width(420.dp).height(320.dp)) {
            // Every count and the amount are zeroed together with clearing the invoice list, so
            // the dialog sees a run that agrees with itself. The same object goes in as both run
            // and withdrawTarget, and the box is shorter at 320 dp.
            WithdrawRunDialog(
                run = empty,
                state = previewState.copy(withdrawTarget = empty),
                onEvent = {},
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // InvoiceListContent — no batches
    // ─────────────────────────────────────────────────────────────────────────
    val `lambda$-918422229`: @Composable () -> Unit = {
        Box(Modifier.width(420.dp).height(400.dp)) {
            // The batches and the selection are cleared together, with no search query set.
            InvoiceListContent(
                state = previewState.copy(
                    batches = emptyList(),
                    selectedBatchId = 0L,
                    selectedBatch = null,
                ),
                onEvent = {},
                onNavigateToBuilder = {},
                onNavigateToParentPreview = {},
                onNavigateBack = {},
                snackbarHostState = remember { SnackbarHostState() },
            )
        }
    }
}
