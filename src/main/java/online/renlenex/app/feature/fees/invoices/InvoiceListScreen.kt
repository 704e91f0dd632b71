/*
 * Lists fee invoices with filters for period, class and status, billed and outstanding totals,
 * print actions, and a flow that withdraws a whole period's bills. InvoiceListScreen collects
 * state and one-off effects from its view model. It turns OpenDocument into an opened HTML
 * document, shows Error and Message as snackbars, and hands everything else to the stateless
 * InvoiceListContent. That content switches from a card list to a table once the available width
 * reaches 840 dp. Withdrawing takes two steps: state.withdrawPreview holds a dry-run CancelledRun,
 * shown in WithdrawRunDialog until it is confirmed or dismissed.
 */
package online.renlenex.app.feature.fees.invoices

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.CancelledRun
import online.renlenex.app.domain.model.CancelledRunClass
import online.renlenex.app.domain.model.Invoice
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.StatusChipV2
import org.koin.compose.viewmodel.koinViewModel

/**
 * The gap between register columns; the header spaces its cells with it.
 */
internal val COLUMN_GAP = 12.dp
/**
 * Fixed width of the status column, so status chips line up whatever their text length.
 */
internal val STATUS_WIDTH = 104.dp
/**
 * Fixed width kept for row actions; the header leaves this space blank.
 */
internal val ACTIONS_WIDTH = 176.dp

/** The invoice register: filter by period, class and status; print bills and dues; withdraw a run. */
@Composable
fun InvoiceListScreen(
    onBack: () -> Unit,
    onStudentClick: (Long) -> Unit = {},
    viewModel: InvoiceListViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the view model, so effects are collected once per instance. showSnackbar suspends
    // until its snackbar is dismissed or times out, so later effects wait their turn.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is InvoiceListEffect.OpenDocument -> openHtmlDocument(effect.fileName, effect.html)
                is InvoiceListEffect.Error -> snackbar.showSnackbar(effect.message)
                is InvoiceListEffect.Message -> snackbar.showSnackbar(effect.text)
            }
        }
    }
    // The content passes whole invoices; only the student id is passed on from here.
    InvoiceListContent(state, viewModel::onIntent, onBack, snackbar, onStudent = { onStudentClick(it.studentId) })
}

@Composable
fun InvoiceListContent(
    state: InvoiceListState,
    onEvent: (InvoiceListIntent) -> Unit,
    onNavigateBack: () -> Unit,
    snackbarHostState: SnackbarHostState,
    onStudent: (Invoice) -> Unit = {},
) {
    val scheme = MaterialTheme.colorScheme
    Scaffold(
        containerColor = scheme.background,
        topBar = { AppPageTopBar(title = "Invoices", onBack = onNavigateBack, subtitle = "${state.total} bills · ${state.periodLabel}") },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        BoxWithConstraints(Modifier.fillMaxSize().padding(padding)) {
            // maxWidth is the space left after the Scaffold padding; at 840 dp or wider the table
            // layout is used.
            val wide = maxWidth >= 840.dp
            LazyColumn(Modifier.fillMaxSize()) {
                // The filters scroll with the list as its first item.
                item { Filters(state, onEvent) }
                state.errorMessage?.let { item { AppBanner(it, AppBannerType.Error, Modifier.padding(16.dp)) } }
                // The warning appears only when some bills of the selected period have been
                // withdrawn, and it gives their count.
                if (state.withdrawnBills > 0) {
                    item {
                        AppBanner("${state.withdrawnBills} bills of ${state.periodLabel} were withdrawn.", AppBannerType.Warning, Modifier.padding(horizontal = 16.dp))
                    }
                }
                when {
                    // Loading wins over empty, and empty wins over either layout. The empty
                    // message depends on whether any filter is applied.
                    state.loading -> item { AppLoadingBlock("Loading bills…") }
                    state.isEmpty -> item {
                        AppNoticePanel("No bills", if (state.isFiltered) "No bill matches these filters." else "Publish a period's invoices to see them here.", modifier = Modifier.padding(16.dp))
                    }
                    wide -> {
                        item { WideHeader() }
                        // Both layouts key rows by invoice id, so ids must be unique within the
                        // list.
                        items(state.invoices, key = { it.id }) { WideRegisterItemContent(it, state, scheme, onEvent, onStudent) }
                    }
                    else -> items(state.invoices, key = { it.id }) { invoice ->
                        AppFlatCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), onClick = { onStudent(invoice) }) {
                            Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(invoice.studentName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    Text("${invoice.invoiceNo} · ${invoice.periodLabel} · ${formatInrFull(invoice.totalAmount)}", style = MaterialTheme.typography.bodySmall)
                                }
                                InvoiceStatusChip(invoice.status)
                            }
                            Row(Modifier.padding(start = 6.dp, bottom = 6.dp)) {
                                // Bill prints one invoice by its id, and All dues prints
                                // everything owed by that invoice's student. Both are disabled
                                // while printing.
                                AppButton("Bill", { onEvent(InvoiceListIntent.Print(invoice.id)) }, variant = AppButtonVariant.Text, enabled = !state.printing, fullWidth = false)
                                AppButton("All dues", { onEvent(InvoiceListIntent.PrintDues(invoice.studentId)) }, variant = AppButtonVariant.Text, enabled = !state.printing, fullWidth = false)
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog is shown outside the Scaffold whenever a dry run is in state; clearing
    // withdrawPreview closes it.
    state.withdrawPreview?.let { WithdrawRunDialog(it, state, onEvent) }
}

/** Confirms withdrawing a period's bills, with what the dry run says it cancels. */
@Composable
internal fun WithdrawRunDialog(run: CancelledRun, state: InvoiceListState, onEvent: (InvoiceListIntent) -> Unit) {
    // Dismissing sends WithdrawDismissed. Withdraw is enabled only while the run still has bills,
    // and Keep them is disabled while withdrawing.
    AlertDialogV2(
        onDismissRequest = { onEvent(InvoiceListIntent.WithdrawDismissed) },
        title = { Text("Withdraw ${run.periodLabel}?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // With the sample run, this reads 2 bills for 2 students, with 5000.00 reversed.
                // The advance clause is added because paidInvoices is 2, and it quotes 3500.00
                // freed. With zero invoices, the text says no bills are left.
                Text(
                    if (run.invoices == 0) "No live bills are left for this period."
                    else "${run.invoices} bills for ${run.students} students, ${formatInrFull(run.reversed)} in all, are cancelled." +
                        if (run.paidInvoices > 0) " ${formatInrFull(run.paymentsFreed)} already paid on ${run.paidInvoices} of them stays as advance." else "",
                )
                // The reason text lives in state and is updated through WithdrawReasonChanged.
                AppTextField(state.withdrawReason, { onEvent(InvoiceListIntent.WithdrawReasonChanged(it)) }, label = "Reason")
            }
        },
        confirmButton = {
            AppButton("Withdraw", { onEvent(InvoiceListIntent.WithdrawConfirmed) }, loading = state.withdrawing,
                enabled = run.invoices > 0, fullWidth = false)
        },
        dismissButton = {
            AppButton("Keep them", { onEvent(InvoiceListIntent.WithdrawDismissed) }, variant = AppButtonVariant.Text,
                enabled = !state.withdrawing, fullWidth = false)
        },
    )
}

@Composable
private fun Filters(state: InvoiceListState, onEvent: (InvoiceListIntent) -> Unit) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Period pills appear only once the periods are known, and each pill's label is the period
        // text itself.
        if (state.periods.isNotEmpty()) {
            AppChoicePills(
                label = "Period",
                options = state.periods.map { it to it },
                selected = state.period,
                onSelected = { onEvent(InvoiceListIntent.FilterByPeriod(it)) },
            )
        }
        // The first option maps to null, meaning no class filter; every other option carries a
        // class id.
        AppDropdownField(
            label = "Class",
            value = state.classLabel,
            options = listOf<Pair<String, Long?>>("All classes" to null) + state.classes.map { it.label to it.id },
            onSelected = { onEvent(InvoiceListIntent.FilterByClass(it)) },
        )
        // The status pills cover every InvoiceStatus, each shown by its label.
        AppChoicePills(
            label = "Status",
            options = InvoiceStatus.entries.map { it.label to it },
            selected = state.status,
            onSelected = { onEvent(InvoiceListIntent.FilterByStatus(it)) },
        )
        // Both totals are turned into text before formatting, because formatInrFull is given a
        // string here.
        Text(
            "Billed ${formatInrFull(state.billedTotal.toString())} · Outstanding ${formatInrFull(state.outstandingTotal.toString())}",
            style = MaterialTheme.typography.bodyMedium,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Class printing needs canPrintClass, or canPrintClassDues for dues, and no print
            // already in progress.
            AppButton("Print class bills", { onEvent(InvoiceListIntent.PrintClass) }, variant = AppButtonVariant.Secondary,
                enabled = state.canPrintClass && !state.printing, fullWidth = false)
            AppButton("Print class dues", { onEvent(InvoiceListIntent.PrintClassDues) }, variant = AppButtonVariant.Secondary,
                enabled = state.canPrintClassDues && !state.printing, fullWidth = false)
            // The withdraw button exists only when canCancelRun is set. canWithdrawRun enables it,
            // and withdrawLoading drives its loading state.
            if (state.canCancelRun) {
                AppButton("Withdraw run", { onEvent(InvoiceListIntent.WithdrawRun) }, variant = AppButtonVariant.Text,
                    enabled = state.canWithdrawRun, loading = state.withdrawLoading, fullWidth = false)
            }
        }
    }
}

@Composable
private fun WideHeader() {
    val scheme = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().padding(start = 20.dp, end = 12.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(COLUMN_GAP),
    ) {
        // The weights 2, 2.6, 1.4, 1.4 and 1.6 add up to 9 and share what the fixed columns and
        // six gaps leave. At 840 dp that is 840 − 32 padding − 72 gaps − 280 fixed = 456 dp, so
        // Bill gets about 101 dp.
        BodyCell("Bill", 2f, color = scheme.onSurfaceVariant)
        BodyCell("Student", 2.6f, color = scheme.onSurfaceVariant)
        BodyCell("Period", 1.4f, color = scheme.onSurfaceVariant)
        BodyCell("Amount", 1.4f, align = TextAlign.End, color = scheme.onSurfaceVariant)
        BodyCell("Outstanding", 1.6f, align = TextAlign.End, color = scheme.onSurfaceVariant)
        Text("Status", Modifier.width(STATUS_WIDTH), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        // Blank text at the actions width keeps the header aligned with rows that have buttons in
        // that column.
        Text("", Modifier.width(ACTIONS_WIDTH))
    }
}

/** One weighted cell of a register row. */
@Composable
internal fun RowScope.BodyCell(
    text: String,
    weight: Float,
    mono: Boolean = false,
    align: TextAlign = TextAlign.Start,
    color: Color = MaterialTheme.colorScheme.onSurface,
) = Text(
    text,
    Modifier.weight(weight),
    color = color,
    style = MaterialTheme.typography.bodyMedium,
    fontFamily = if (mono) FontFamily.Monospace else null,
    textAlign = align,
    maxLines = 1,
    overflow = TextOverflow.Ellipsis,
)

@Composable
internal fun InvoiceStatusChip(status: InvoiceStatus) {
    val scheme = MaterialTheme.colorScheme
    // Each of the four statuses maps to one colour: paid to success, partial to warning, unpaid to
    // error, and void to muted. The when is exhaustive, so a new status needs a branch here.
    StatusChipV2(
        status.label,
        when (status) {
            InvoiceStatus.PAID -> MaterialTheme.extendedColors.success.color
            InvoiceStatus.PARTIAL -> MaterialTheme.extendedColors.warning.color
            InvoiceStatus.UNPAID -> scheme.error
            InvoiceStatus.VOID -> scheme.onSurfaceVariant
        },
    )
}

/** A clickable register row. */
internal fun Modifier.clickableRow(onClick: () -> Unit): Modifier = clickable(onClick = onClick)

/** A sample period's bills for the previews. */
internal val previewState = InvoiceListState(
    loading = false, total = 2, periods = listOf("Jul 2026", "Aug 2026"), period = "Jul 2026", canCancelRun = true,
    invoices = listOf(
        Invoice(1, "INV-0001", 1, "Asha Rao", "A-101", "Class 3", "Jul 2026", "2026-27", "2026-07-01", "2026-07-10",
            "2500.00", "2500.00", "0.00", InvoiceStatus.PAID, "0.00"),
        Invoice(2, "INV-0002", 2, "Vikram Shah", "A-102", "Class 3", "Jul 2026", "2026-27", "2026-07-01", "2026-07-10",
            "2500.00", "1000.00", "1500.00", InvoiceStatus.PARTIAL, "0.00"),
    ),
)

/** A sample dry run of withdrawing that period's bills. */
internal val previewRun = CancelledRun(
    "Jul 2026", dryRun = true, invoices = 2, students = 2, reversed = "5000.00", paidInvoices = 2, paymentsFreed = "3500.00",
    classes = listOf(CancelledRunClass(3, "Class 3", null, 2, "5000.00")),
)
