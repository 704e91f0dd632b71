/*
 * Shows one salary month (a run): the action buttons, one card per staff line, and the dialogs and
 * sheets for confirming, editing and paying. The view model is fetched with a key built from
 * runId, so each run has its own instance and state. SalaryRunContent and the helpers it calls
 * read only the SalaryRunState snapshot and send SalaryRunIntent values back. Whether the run is a
 * draft decides the controls: a draft offers re-reading attendance, finalizing, discarding and
 * line editing, while a finalized run offers paying, printing, filtering and reopening. Dialogs,
 * the line editor and the payment sheet are composed after the Scaffold whenever their state
 * fields are set.
 */
package online.renlenex.app.feature.payroll

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.designationLabel
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.SalaryKind
import online.renlenex.app.domain.model.SalaryPaymentMode
import online.renlenex.app.domain.model.SalaryRunLine
import online.renlenex.app.domain.model.daysLabel
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppFormSheet
import online.renlenex.app.ui.component.AppFormSheetActions
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppToggleChip
import online.renlenex.app.ui.component.PersonAvatar
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/** One month's payroll: everyone's line, draft → finalized, paying and printing. */
@Composable
fun SalaryRunScreen(
    runId: Long,
    onBack: () -> Unit,
    viewModel: SalaryRunViewModel = koinViewModel(key = "salary-run-$runId") { parametersOf(runId) },
) {
    // Every state emission recomposes the page from this one snapshot.
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Collection starts once, when the screen enters composition. SalaryRunEffectCollector is
    // given the snackbar host and onBack.
    LaunchedEffect(Unit) { viewModel.effects.collect(SalaryRunEffectCollector(snackbar, onBack)) }
    // The remembered snackbar host is passed down, so the Scaffold shows the same host the
    // collector uses.
    SalaryRunContent(state, onBack, snackbar, viewModel::onIntent)
}

/**
 * Stateless: everything comes from state, and every action goes out through onIntent or onBack.
 */
@Composable
fun SalaryRunContent(
    state: SalaryRunState,
    onBack: () -> Unit,
    snackbar: SnackbarHostState,
    onIntent: (SalaryRunIntent) -> Unit,
) {
    // summary may be null while loading or after a failure. The title then falls back to "Salary
    // month" and the subtitle is null.
    val summary = state.summary
    Scaffold(
        topBar = {
            AppPageTopBar(
                title = summary?.label ?: "Salary month",
                onBack = onBack,
                subtitle = summary?.let { "${state.statusWord} · ${it.staffCount} staff · net ${formatInrFull(it.totalNet)}" },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(Modifier.widthIn(max = 1040.dp).fillMaxSize().padding(padding), verticalArrangement = Arrangement.spacedBy(0.dp)) {
            // The actions item is always first. It draws nothing while summary is null, because
            // RunActions returns early.
            item { RunActions(state, onIntent) }
            when {
                // The shimmer shows only when no run is loaded, so a refresh of a loaded run keeps
                // its lines on screen.
                state.loading && state.run == null -> item { AppShimmerHost { AppRowsShimmer(rows = 5) } }
                // A null run that is no longer loading means the load failed. errorMessage may
                // still be null, in which case the panel has no body.
                state.run == null -> item {
                    AppNoticePanel(title = "Couldn't load this month", body = state.errorMessage)
                    TextButton(onClick = { onIntent(SalaryRunIntent.Refresh) }) { Text("Retry") }
                }
                else -> {
                    // Shown whenever any line's net is below zero, whether the run is a draft or
                    // finalized.
                    if (state.negativeLines.isNotEmpty()) {
                        item { AppNoticePanel(title = "${state.negativeLines.size} line(s) come to less than nothing", body = "Check their deductions before finalizing.") }
                    }
                    // Reading visibleLines once means the key lambda and the item content index
                    // the same list.
                    val lines = state.visibleLines
                    // Rows are keyed by line id, so a row keeps its identity when the visible set
                    // changes. SalaryRunItemContent builds each row and is called with the item
                    // scope and index.
                    items(lines.size, key = { lines[it].id }) { index -> SalaryRunItemContent(lines, state, onIntent)(this, index) }
                    item { Spacer(Modifier.height(16.dp)) }
                }
            }
        }
    }
    // These overlays sit outside the Scaffold and are driven only by state. The confirm flags
    // choose a dialog, and a non-null editor or payment opens the matching sheet.
    RunDialogs(state, onIntent)
    state.editor?.let { LineEditor(state, it, onIntent) }
    state.payment?.let { PaymentSheet(state, it, onIntent) }
}

@Composable
private fun RunActions(state: SalaryRunState, onIntent: (SalaryRunIntent) -> Unit) {
    // Nothing is drawn until a summary exists; every count and amount below reads from it.
    val summary = state.summary ?: return
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The unmarked-days note is shown only while the run is a draft and at least one staff
        // member has such days.
        if (summary.staffWithUnmarkedDays > 0 && state.isDraft) {
            Text(
                "${summary.staffWithUnmarkedDays} staff have days with no attendance marked; those days are paid.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The buttons scroll sideways instead of wrapping when the row is too narrow.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only managers can change a draft: re-read attendance, finalize or discard. Finalize
            // and discard open confirm dialogs first.
            if (state.isDraft && state.canManage) {
                AppButton("Use attendance again", { onIntent(SalaryRunIntent.RefreshFromAttendance) }, variant = AppButtonVariant.Secondary, loading = state.refreshing, fullWidth = false)
                AppButton("Finalize", { onIntent(SalaryRunIntent.AskFinalize) }, loading = state.finalizing, fullWidth = false)
                AppButton("Discard", { onIntent(SalaryRunIntent.AskDelete) }, variant = AppButtonVariant.Text, loading = state.deleting, fullWidth = false)
            }
            if (!state.isDraft) {
                // "Pay everyone" needs pay permission and at least one unpaid line. It sends a
                // null line id, where the line editor's Pay sends one id.
                if (state.canPay && state.unpaidLines.isNotEmpty()) {
                    AppButton("Pay everyone", { onIntent(SalaryRunIntent.OpenPayment(null)) }, leadingIcon = Icons.Outlined.Payments, fullWidth = false)
                }
                // A null list asks for every payslip, where the line editor asks for a one-item
                // list with just its line.
                AppButton("Payslips", { onIntent(SalaryRunIntent.PrintPayslips(null)) }, variant = AppButtonVariant.Secondary, leadingIcon = Icons.Outlined.Print, loading = state.printing, fullWidth = false)
                AppButton("Register", { onIntent(SalaryRunIntent.PrintRegister) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                AppButton("Bank list", { onIntent(SalaryRunIntent.BankList) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                // Reopen is offered only while no line is paid, which matches the finalize
                // dialog's promise.
                if (state.canManage && state.paidCount == 0) {
                    AppButton("Reopen", { onIntent(SalaryRunIntent.AskReopen) }, variant = AppButtonVariant.Text, loading = state.reopening, fullWidth = false)
                }
            }
        }
        // Filter chips and the paid tally exist only for a finalized run. A draft has no payments
        // to filter.
        if (!state.isDraft) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                PayFilter.entries.forEach { f -> AppToggleChip(f.label, state.filter == f) { onIntent(SalaryRunIntent.SetFilter(f)) } }
            }
            // Example: with 3 of 10 payable lines paid, this reads "3 of 10 paid" followed by the
            // summary's unpaid amount.
            Text("${state.paidCount} of ${state.payableCount} paid · ${formatInrFull(summary.unpaidAmount)} to pay", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** One person's line: who, paid days, gross, deductions and net; a tap opens it. */
@Composable
fun LineCard(line: SalaryRunLine, draft: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    AppFlatCard(modifier.fillMaxWidth(), onClick = onClick) {
        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A null second argument draws the avatar from the name alone, with no picture.
            PersonAvatar(line.name, null, size = 36.dp)
            // Weights 2,1,1,1,1 give the name two parts and days, gross, deductions and net one
            // part each of the width left after the avatar and tag.
            Column(Modifier.weight(2f)) {
                Text(line.name, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(designationLabel(line.designation), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
            }
            // An excluded line shows dashes in every figure. Otherwise paid days are shown against
            // eligible days, e.g. "20.5 / 22 days" if daysLabel prints the half.
            Text(if (line.excluded) "—" else "${daysLabel(line.paidDays)} / ${line.eligibleDays} days", Modifier.weight(1f))
            MoneyCell(line, line.gross)
            MoneyCell(line, line.deductions)
            Text(
                if (line.excluded) "—" else formatInrFull(line.net),
                Modifier.weight(1f),
                fontWeight = FontWeight.ExtraBold,
                color = if (line.isNegative) MaterialTheme.colorScheme.error else Color.Unspecified,
            )
            // The first matching case wins. "No salary" beats "Left out", and paid or unpaid tags
            // appear only after finalizing, so a normal draft line shows no tag.
            when {
                line.noSalary -> AppGreyTag("No salary")
                line.excluded -> AppGreyTag("Left out")
                !draft && line.payment != null -> AppTag("Paid", tints.teal.colorContainer, tints.teal.onColorContainer)
                !draft -> AppTag("Not paid", tints.amber.colorContainer, tints.amber.onColorContainer)
            }
        }
    }
}

/**
 * As a RowScope extension, MoneyCell can call weight, so each amount column takes one part of the
 * card's row.
 */
@Composable
internal fun androidx.compose.foundation.layout.RowScope.MoneyCell(line: SalaryRunLine, amount: String) {
    Text(if (line.excluded) "—" else formatInrFull(amount), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
}

/** Opened line: its items, and in a draft the loss-of-pay days, manual items and leaving out. */
@Composable
private fun LineEditor(state: SalaryRunState, draft: LineDraft, onIntent: (SalaryRunIntent) -> Unit) {
    // The line is found by the editor's id. If it is no longer in the list, no sheet is drawn,
    // although state.editor stays set.
    val line = state.lines.firstOrNull { it.id == draft.lineId } ?: return
    // Editing needs both a draft run and manage permission. Anyone else gets the read-only view.
    val editable = state.isDraft && state.canManage
    AppFormSheet(
        title = line.name,
        subtitle = "${designationLabel(line.designation)} · ${line.presentDays} present, ${line.absentDays} absent, ${line.halfDays} half, ${line.leaveDays} leave, ${line.unmarkedDays} unmarked",
        saving = draft.saving,
        error = draft.error,
        onDismiss = { onIntent(SalaryRunIntent.CloseLine) },
        actions = { wide ->
            if (editable) {
                // Save is enabled only when the draft is dirty, so an untouched line cannot be
                // saved.
                AppFormSheetActions(wide, primaryLabel = "Save", onPrimary = { onIntent(SalaryRunIntent.SaveLine) }, saving = draft.saving,
                    submitEnabled = draft.dirty, cancelText = "Close", onCancel = { onIntent(SalaryRunIntent.CloseLine) })
            } else {
                // In the read-only view, payslip and payment actions exist only once the run is
                // finalized. A draft viewer sees only Close.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (!state.isDraft) {
                        TextButton(onClick = { onIntent(SalaryRunIntent.PrintPayslips(listOf(line.id))) }) { Text("Payslip") }
                        // Pay and Undo payment never show together, because one needs payment ==
                        // null and the other payment != null. Excluded lines cannot be paid.
                        if (state.canPay && line.payment == null && !line.excluded) TextButton(onClick = { onIntent(SalaryRunIntent.OpenPayment(line.id)) }) { Text("Pay") }
                        if (state.canPay && line.payment != null) TextButton(onClick = { onIntent(SalaryRunIntent.UndoPayment(line.id)) }) { Text("Undo payment") }
                    }
                    TextButton(onClick = { onIntent(SalaryRunIntent.CloseLine) }) { Text("Close") }
                }
            }
        },
    ) {
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // These are the line's saved items and net, not the draft. Unsaved manual items appear
            // in their own list below.
            line.items.forEach { item ->
                Row {
                    Text(item.name, Modifier.weight(1f))
                    // A deduction is prefixed with a minus sign. Earnings have no sign.
                    Text((if (item.kind == SalaryKind.DEDUCTION) "−" else "") + formatInrFull(item.amount))
                }
            }
            Text("Net ${formatInrFull(line.net)}", fontWeight = FontWeight.ExtraBold)
            // The reference is added after a dot separator only when it is not null.
            line.payment?.let { Text("Paid on ${it.paidOn} by ${it.mode.label}${it.reference?.let { r -> " · $r" } ?: ""}") }
            if (editable) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Loss-of-pay days", Modifier.weight(1f))
                    // Each tap moves the loss-of-pay days by half a day. For example, 2 becomes
                    // 2.5 after one "+".
                    TextButton(onClick = { onIntent(SalaryRunIntent.StepLop(-0.5)) }) { Text("−") }
                    Text(daysLabel(draft.lopDays), fontWeight = FontWeight.Bold)
                    TextButton(onClick = { onIntent(SalaryRunIntent.StepLop(0.5)) }) { Text("+") }
                    // Reset is offered when the saved line already has an override or the draft
                    // has changed the value.
                    if (line.lopOverridden || draft.lopTouched) TextButton(onClick = { onIntent(SalaryRunIntent.ResetLop) }) { Text("From attendance") }
                }
                // The row and the checkbox both send the same toggle, and the checkbox's new value
                // is ignored. The view model flips draft.excluded itself.
                Row(Modifier.clickable { onIntent(SalaryRunIntent.ToggleExcluded) }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = draft.excluded, onCheckedChange = { onIntent(SalaryRunIntent.ToggleExcluded) })
                    Text("Leave out of this month")
                }
                // Items are removed by position, so the index i must match draft.manualItems as
                // drawn.
                draft.manualItems.forEachIndexed { i, item ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${item.name} (${if (item.kind == SalaryKind.DEDUCTION) "deduction" else "earning"})", Modifier.weight(1f))
                        Text(formatInrFull(item.amount))
                        IconButton(onClick = { onIntent(SalaryRunIntent.RemoveItem(i)) }) { Icon(Icons.Outlined.Close, "Remove ${item.name}") }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    SalaryKind.entries.forEach { kind ->
                        AppToggleChip(if (kind == SalaryKind.EARNING) "Earning" else "Deduction", draft.newItemKind == kind) { onIntent(SalaryRunIntent.NewItemKind(kind)) }
                    }
                }
                // The new item's name, kind and amount are held in the draft until AddItem is
                // sent.
                AppTextField(value = draft.newItemName, onValueChange = { onIntent(SalaryRunIntent.NewItemName(it)) }, label = "One-off line", placeholder = "e.g. Diwali bonus")
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The amount is kept as raw text. Any validation message comes back as
                    // draft.newItemError.
                    AppTextField(
                        value = draft.newItemAmount,
                        onValueChange = { onIntent(SalaryRunIntent.NewItemAmount(it)) },
                        label = "Amount",
                        errorText = draft.newItemError,
                        isError = draft.newItemError != null,
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(onClick = { onIntent(SalaryRunIntent.AddItem) }) { Text("Add") }
                }
            }
        }
    }
}

/** Records a payment for one person or a ticked set. */
@Composable
private fun PaymentSheet(state: SalaryRunState, draft: PaymentDraft, onIntent: (SalaryRunIntent) -> Unit) {
    // One sheet serves both cases: draft.single switches the title and hides the checklist.
    AppFormSheet(
        title = if (draft.single) "Record payment" else "Pay salaries",
        saving = draft.saving,
        error = draft.error,
        onDismiss = { onIntent(SalaryRunIntent.ClosePayment) },
        actions = { wide ->
            AppFormSheetActions(wide, primaryLabel = "Mark paid", onPrimary = { onIntent(SalaryRunIntent.ConfirmPayment) }, saving = draft.saving,
                cancelText = "Cancel", onCancel = { onIntent(SalaryRunIntent.ClosePayment) })
        },
    ) {
        // The tick list appears only when paying several people at once. It lists the run's unpaid
        // lines, each ticked when its id is in draft.lineIds.
        if (!draft.single) {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                state.unpaidLines.forEach { line ->
                    Row(Modifier.fillMaxWidth().clickable { onIntent(SalaryRunIntent.TogglePayLine(line.id)) }, verticalAlignment = Alignment.CenterVertically) {
                        // The checkbox and the whole row send the same toggle by line id, so
                        // either one adds or removes that line from the set.
                        Checkbox(checked = line.id in draft.lineIds, onCheckedChange = { onIntent(SalaryRunIntent.TogglePayLine(line.id)) })
                        Text(line.name, Modifier.weight(1f))
                        Text(formatInrFull(line.net))
                    }
                }
            }
        }
        // The date is typed as free text; nothing here parses or checks it.
        AppTextField(value = draft.paidOn, onValueChange = { onIntent(SalaryRunIntent.PayDate(it)) }, label = "Paid on", placeholder = "2026-05-31")
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per SalaryPaymentMode entry, and the chip equal to draft.mode is shown
            // selected.
            SalaryPaymentMode.entries.forEach { mode -> AppToggleChip(mode.label, draft.mode == mode) { onIntent(SalaryRunIntent.PayMode(mode)) } }
        }
        AppTextField(value = draft.reference, onValueChange = { onIntent(SalaryRunIntent.PayReference(it)) }, label = "Reference", placeholder = "UTR or cheque number")
    }
}

/**
 * The when shows at most one dialog. Finalize is checked before reopen, and reopen before discard,
 * if more than one flag is set.
 */
@Composable
private fun RunDialogs(state: SalaryRunState, onIntent: (SalaryRunIntent) -> Unit) {
    // All three dialogs share one Cancel button, and dismissing any of them sends the same
    // CancelDialog intent.
    val cancel = @Composable { TextButton(onClick = { onIntent(SalaryRunIntent.CancelDialog) }) { Text("Cancel") } }
    when {
        state.confirmFinalize -> AlertDialogV2(
            onDismissRequest = { onIntent(SalaryRunIntent.CancelDialog) },
            confirmButton = { TextButton(onClick = { onIntent(SalaryRunIntent.ConfirmFinalize) }) { Text("Finalize") } },
            dismissButton = cancel,
            title = { Text("Finalize ${state.summary?.label.orEmpty()}?") },
            text = { Text("The amounts are fixed and payslips can be printed. You can reopen it until someone is paid.") },
        )
        state.confirmReopen -> AlertDialogV2(
            onDismissRequest = { onIntent(SalaryRunIntent.CancelDialog) },
            confirmButton = { TextButton(onClick = { onIntent(SalaryRunIntent.ConfirmReopen) }) { Text("Reopen") } },
            dismissButton = cancel,
            title = { Text("Reopen as a draft?") },
            text = { Text("It goes back to a draft so you can change it. Payslips can't be printed until you finalize again.") },
        )
        // The discard dialog has no body text, and its confirm label is drawn in the error colour.
        state.confirmDelete -> AlertDialogV2(
            onDismissRequest = { onIntent(SalaryRunIntent.CancelDialog) },
            confirmButton = { TextButton(onClick = { onIntent(SalaryRunIntent.ConfirmDelete) }) { Text("Discard", color = MaterialTheme.colorScheme.error) } },
            dismissButton = cancel,
            title = { Text("Discard this draft?") },
        )
    }
}
