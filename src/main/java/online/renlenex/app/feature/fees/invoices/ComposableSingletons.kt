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
internal object ComposableSingletonsInvoiceListScreenKt {

    // ─────────────────────────────────────────────────────────────────────────
    // InvoiceListContent — empty state
    // ─────────────────────────────────────────────────────────────────────────
    val emptyPeriodPreview: @Composable () -> Unit = {
        Box(Modifier.width(520.dp).height(420.dp)) {
            // The list is empty while a period is set and total is 33. This differs from the
            // no-bills case below, which keeps the sample's period. The class and status filters
            // are cleared along with the bills.
            InvoiceListContent(
                state = previewState.copy(
                    invoices = emptyList(),
                    classId = null,
                    status = null,
                    period = "sept 2026",
                    total = 33,
                ),
                onEvent = {},
                onNavigateBack = {},
                snackbarHostState = remember { SnackbarHostState() },
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // InvoiceListContent — with data
    // ─────────────────────────────────────────────────────────────────────────
    val wideListPreview: @Composable () -> Unit = {
        Box(Modifier.width(1000.dp).height(560.dp)) {
            // The full previewState is shown at 1000 dp wide.
            InvoiceListContent(
                state = previewState,
                onEvent = {},
                onNavigateBack = {},
                snackbarHostState = remember { SnackbarHostState() },
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Close button label
    // ─────────────────────────────────────────────────────────────────────────
    val closeButtonText: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Dismiss button label of the withdraw dialog
    // ─────────────────────────────────────────────────────────────────────────
    val keepThemButtonText: @Composable RowScope.() -> Unit = {
        Text("Keep them")
    }

    // ─────────────────────────────────────────────────────────────────────────
    // InvoiceListContent — with data, narrow layout
    // ─────────────────────────────────────────────────────────────────────────
    val narrowListPreview: @Composable () -> Unit = {
        Box(Modifier.width(360.dp).height(640.dp)) {
            // This uses the same state as the wide case but at 360 dp, so only the width changes
            // between the two.
            InvoiceListContent(
                state = previewState,
                onEvent = {},
                onNavigateBack = {},
                snackbarHostState = remember { SnackbarHostState() },
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // WithdrawRunDialog — normal (invoices to withdraw)
    // ─────────────────────────────────────────────────────────────────────────
    val withdrawDialogPreview: @Composable () -> Unit = {
        Box(Modifier.width(420.dp).height(620.dp)) {
            // withdrawPreview is set to the same previewRun passed as run, so the parameter and the
            // state agree.
            WithdrawRunDialog(
                run = previewRun,
                state = previewState.copy(withdrawPreview = previewRun),
                onEvent = {},
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // WithdrawRunDialog — no invoices left in the run
    // ─────────────────────────────────────────────────────────────────────────
    val emptyWithdrawDialogPreview: @Composable () -> Unit = {
        val empty = previewRun.copy(
            invoices = 0,
            students = 0,
            reversed = "0.00",
            paidInvoices = 0,
            classes = emptyList(),
        )
        Box(Modifier.width(420.dp).height(320.dp)) {
            // Every count and the amount are zeroed together with clearing the class list, so
            // the dialog sees a run that agrees with itself. The same object goes in as both run
            // and withdrawPreview, and the box is shorter at 320 dp.
            WithdrawRunDialog(
                run = empty,
                state = previewState.copy(withdrawPreview = empty),
                onEvent = {},
            )
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // InvoiceListContent — no bills
    // ─────────────────────────────────────────────────────────────────────────
    val noBillsPreview: @Composable () -> Unit = {
        Box(Modifier.width(420.dp).height(400.dp)) {
            // The bills and the filters are cleared together.
            InvoiceListContent(
                state = previewState.copy(
                    invoices = emptyList(),
                    classId = null,
                    status = null,
                ),
                onEvent = {},
                onNavigateBack = {},
                snackbarHostState = remember { SnackbarHostState() },
            )
        }
    }
}
