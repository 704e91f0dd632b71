package online.renlenex.app.feature.fees.plan

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.domain.model.BillingRule

// ── Fee Plan root screen ──────────────────────────────────────────────────────

/**
 * Fee Plan — the fee matrix: one row per class, one fee column per column.
 */
@Composable
fun FeePlanScreen(
    onBack: () -> Unit,
    viewModel: FeePlanViewModel = koinViewModel(),
) {
    // Each new state recomposes the whole content.
    val state by viewModel.state.collectAsState()
    FeePlanContent(state, viewModel::onIntent, onBack)
}

// Grid layout constants.
private val CLASS_COL_MIN_WIDTH = 160.dp
private val AMOUNT_COL_MIN_WIDTH = 128.dp
private val AMOUNT_COL_MAX_WIDTH = 200.dp
private val TOTAL_COL_WIDTH = 130.dp
private val CELL_H_PADDING = 16.dp
private val TABLE_BREAKPOINT = 700.dp

// Background colour of a class band in the table.
private val BAND_COLOR: Color
    /**
     * A composable getter lets the colour follow the current MaterialTheme, so it can only be read
     * during composition.
     */
    @Composable get() = MaterialTheme.colorScheme.surfaceContainerLow

@Composable
internal fun FeePlanContent(
    state: FeePlanState,
    onIntent: (FeePlanIntent) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = { FeePlanTopBar(onBack, state, onIntent) },
        bottomBar = { FeePlanBottomBar(state, onIntent) },
    ) { padding ->
        FeePlanBody(state, onBack, onIntent, padding)
    }

    // Dialogs stay open while the flag is set. Closing them goes through an intent, not local
    // state.
    if (state.isAddingColumn) {
        AddColumnDialog(
            existingNames = state.columns.map { it.name },
            onAdd = { name, frequency, rule, prefill ->
                if (rule == BillingRule.NON_BILLABLE) {
                    // Non-billable columns send only the name, so the chosen frequency and prefill
                    // are dropped.
                    onIntent(FeePlanIntent.NonBillableColumnAdded(name))
                } else {
                    onIntent(FeePlanIntent.ColumnAdded(name, frequency, rule, prefill))
                }
            },
            onDismiss = { onIntent(FeePlanIntent.AddColumnDismissed) },
        )
    }

    // A non-null pendingRemoval is the column name awaiting confirmation. Null shows no dialog.
    state.pendingRemoval?.let { name ->
        RemoveColumnDialog(
            name = name,
            affectedClasses = state.classesCharging(name),
            onConfirm = { onIntent(FeePlanIntent.RemoveColumnConfirmed) },
            onDismiss = { onIntent(FeePlanIntent.RemoveColumnDismissed) },
        )
    }
}
