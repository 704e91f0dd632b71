/*
 * Draws the payroll home page from a view model and sends every user action back to it as a
 * PayrollHomeIntent. PayrollHomeScreen collects the state and one-off effects, then passes the
 * state to two stateless parts: PayrollHomeContent for the top bar and the scrolling list, and
 * PayrollSheets for the overlays. Each overlay is opened by its own boolean in the state
 * (pickMonthOpen, missingOpen, componentsOpen), so it opens and closes only through intents that
 * change those flags. The missing-salary sheet sends HideMissing before it navigates to a staff
 * member.
 */
package online.renlenex.app.feature.payroll

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.SalaryKind
import online.renlenex.app.domain.model.SalaryRunSummary
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppHeaderButton
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSheetOrDialog
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppShimmerText
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppToggleChip
import org.koin.compose.viewmodel.koinViewModel

/** Payroll: the months prepared so far, the next one to prepare, who has no salary, pay components. */
@Composable
fun PayrollHomeScreen(
    onOpenRun: (Long) -> Unit,
    onOpenStaff: (Long) -> Unit,
    viewModel: PayrollHomeViewModel = koinViewModel(),
) {
    // Each new state emitted by the view model recomposes the whole screen, because the parts
    // below read only this snapshot.
    val state by viewModel.state.collectAsState()
    // remember keeps one SnackbarHostState across recompositions, so the effect collector and the
    // SnackbarHost below share the same host.
    val snackbar = remember { SnackbarHostState() }
    // The Unit key starts this collection once, when the screen enters composition, and cancels it
    // when the screen leaves. Every effect goes to PayrollHomeEffectCollector, which is given the
    // run-opening callback and the snackbar host.
    LaunchedEffect(Unit) { viewModel.effects.collect(PayrollHomeEffectCollector(onOpenRun, snackbar)) }
    // The Box lets the snackbar host sit over the bottom centre of the content, not below it.
    Box(Modifier.fillMaxSize()) {
        PayrollHomeContent(state, onOpenRun, viewModel::onIntent)
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
    // Picking a person in the missing-salary sheet first asks the view model to close that sheet,
    // then navigates by the person's employeeId.
    PayrollSheets(state, viewModel::onIntent) { staff -> viewModel.onIntent(PayrollHomeIntent.HideMissing); onOpenStaff(staff.employeeId) }
}

/**
 * Holds no state of its own: it renders only what it is given and reports taps through onIntent
 * and onOpenRun.
 */
@Composable
fun PayrollHomeContent(
    state: PayrollHomeState,
    onOpenRun: (Long) -> Unit,
    onIntent: (PayrollHomeIntent) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        AppPageTopBar(
            title = "Payroll",
            subtitle = state.structuresSummary,
            trailingContent = {
                if (state.canManage) {
                    // Both header actions are shown only to users who can manage payroll. "Prepare
                    // a month" is marked primary and opens the month picker rather than preparing
                    // straight away.
                    AppHeaderButton(AppPageAction("Pay components", Icons.Outlined.Tune, { onIntent(PayrollHomeIntent.OpenComponents) }))
                    AppHeaderButton(AppPageAction("Prepare a month", Icons.Outlined.CalendarMonth, { onIntent(PayrollHomeIntent.OpenPickMonth) }, primary = true))
                }
            },
        )
        // The list is capped at 960dp wide and keeps 10dp between cards.
        LazyColumn(Modifier.widthIn(max = 960.dp).fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Copying overview into a local val lets the null check below smart-cast it inside the
            // item lambda.
            val overview = state.overview
            // The banner needs a loaded overview and at least one person without a salary. A null
            // overview shows nothing here.
            if (overview != null && overview.staffWithoutSalary.isNotEmpty()) {
                item {
                    AppFlatCard(Modifier.fillMaxWidth(), onClick = { onIntent(PayrollHomeIntent.ShowMissing) }) {
                        Text(
                            "${overview.staffWithoutSalary.size} staff have no salary and are left out of payroll. See who",
                            Modifier.padding(16.dp),
                            color = MaterialTheme.extendedColors.tints.amber.onColorContainer,
                        )
                    }
                }
            }
            // While a month is being prepared, the shimmer replaces the "ready to prepare" card.
            // The card appears only for managers, and only when nextMonth is not null.
            if (state.preparing) {
                item { AppShimmerHost { AppShimmerText(sample = "Preparing the month from salaries and attendance…", style = MaterialTheme.typography.bodyMedium) } }
            } else if (state.canManage) {
                state.nextMonth?.let { next ->
                    item {
                        AppFlatCard(Modifier.fillMaxWidth()) {
                            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text("${PayrollHomeState.label(next)} is ready to prepare", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                // The intent carries the month shown in the text, so the button
                                // prepares exactly that month.
                                AppButton("Prepare", onClick = { onIntent(PayrollHomeIntent.Prepare(next)) }, fullWidth = false)
                            }
                        }
                    }
                }
            }
            // This notice sits outside the when below, so it still shows while the runs are
            // loading or have failed.
            state.lastUnpaid?.let { run ->
                item { AppNoticePanel(title = "${run.label}: ${run.unpaidCount} not paid yet", body = "${formatInrFull(run.unpaidAmount)} still to pay.") }
            }
            when {
                // The branches are checked in order. The shimmer appears only on a load with no
                // runs yet, so runs that are already shown stay visible while they reload. An
                // error outranks the empty message: with errorMessage set and runs empty, the
                // error panel is shown.
                state.loading && state.runs.isEmpty() -> item { AppShimmerHost { AppRowsShimmer(rows = 4) } }
                // The notice and its Retry button share one lazy item.
                state.errorMessage != null -> item {
                    AppNoticePanel(title = "Couldn't load payroll", body = state.errorMessage)
                    TextButton(onClick = { onIntent(PayrollHomeIntent.Refresh) }) { Text("Retry") }
                }
                // Reached only when nothing is loading into an empty list and there is no error.
                // Otherwise each run becomes a row keyed by its id.
                state.runs.isEmpty() -> item { AppNoticePanel(title = "No months prepared yet", body = "Prepare a month to work out everyone's pay from their salary and attendance.") }
                else -> items(state.runs, key = { it.id }) { RunRow(it) { onOpenRun(it.id) } }
            }
        }
    }
}

/**
 * isDraft is checked first, so a draft always shows "Draft", even if fullyPaid is true.
 */
@Composable
private fun RunRow(run: SalaryRunSummary, onClick: () -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    AppFlatCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(run.label, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text("${run.staffCount} staff · net ${formatInrFull(run.totalNet)}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            when {
                run.isDraft -> AppGreyTag("Draft")
                run.fullyPaid -> AppTag("Paid", tints.teal.colorContainer, tints.teal.onColorContainer)
                else -> AppTag("${run.unpaidCount} to pay", tints.amber.colorContainer, tints.amber.onColorContainer)
            }
        }
    }
}

/**
 * Each of the three sheets is shown on its own flag, with no else between them.
 */
@Composable
private fun PayrollSheets(state: PayrollHomeState, onIntent: (PayrollHomeIntent) -> Unit, onOpenStaff: (online.renlenex.app.domain.model.StaffRef) -> Unit) {
    if (state.pickMonthOpen) {
        AppSheetOrDialog(onDismiss = { onIntent(PayrollHomeIntent.ClosePickMonth) }) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Prepare a month", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
                // An empty list keeps the sheet open with this line in place of month rows.
                if (state.preparableMonths.isEmpty()) Text("Every month of the last year is prepared.")
                // Each month gets a full-width tappable row. Its click handler is built by
                // PickMonthPrepareAction from onIntent and that month.
                state.preparableMonths.forEach { m ->
                    Text(
                        PayrollHomeState.label(m),
                        Modifier.fillMaxWidth().clickable(onClick = PickMonthPrepareAction(onIntent, m)).padding(vertical = 12.dp),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }
    }
    // orEmpty turns a missing overview into an empty list, so the sheet can still open and will
    // list no one.
    val missing = state.overview?.staffWithoutSalary.orEmpty()
    if (state.missingOpen) {
        AppSheetOrDialog(onDismiss = { onIntent(PayrollHomeIntent.HideMissing) }) {
            Text("No salary yet", Modifier.padding(20.dp), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            // The 420dp height cap makes a long list scroll inside the sheet.
            LazyColumn(Modifier.heightIn(max = 420.dp).padding(horizontal = 20.dp)) {
                // MissingSalaryItem returns the row content. Here it is called with the item scope
                // and the row's index into missing.
                items(missing.size) { MissingSalaryItem(missing, onOpenStaff)(this, it) }
            }
        }
    }
    if (state.componentsOpen) {
        AppSheetOrDialog(onDismiss = { onIntent(PayrollHomeIntent.CloseComponents) }) {
            ComponentsBody(state, onIntent)
        }
    }
}

/** The pay components: each with its on/off switch, and a form to add one. */
@Composable
fun ComponentsBody(state: PayrollHomeState, onIntent: (PayrollHomeIntent) -> Unit) {
    // The whole body scrolls, so a long component list still leaves the add form reachable.
    Column(Modifier.padding(20.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Pay components", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        // The shimmer shows only on a first load; components already loaded stay visible during a
        // reload.
        if (state.componentsLoading && state.components.isEmpty()) AppShimmerHost { AppRowsShimmer(rows = 3) }
        state.components.forEach { c ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(c.name, fontWeight = FontWeight.SemiBold)
                    // The kind is checked before isBasic, so a component that is both a deduction
                    // and basic is labelled "Deduction".
                    Text(
                        if (c.kind == SalaryKind.DEDUCTION) "Deduction" else if (c.isBasic) "Earning · loss of pay is worked out from it" else "Earning",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // A basic component gets neither the switch nor delete, so it cannot be turned off
                // or removed from here.
                if (!c.isBasic) {
                    // The switch and delete are disabled while componentBusy is set, and the Add
                    // button shows loading on the same flag.
                    Switch(checked = c.active, onCheckedChange = { onIntent(PayrollHomeIntent.SetComponentActive(c.id, it)) }, enabled = !state.componentBusy)
                    IconButton(onClick = { onIntent(PayrollHomeIntent.DeleteComponent(c.id)) }, enabled = !state.componentBusy) {
                        Icon(Icons.Outlined.Delete, "Delete ${c.name}")
                    }
                }
            }
        }
        AppTextField(
            value = state.newComponentName,
            onValueChange = { onIntent(PayrollHomeIntent.NewComponentName(it)) },
            label = "New component",
            placeholder = "e.g. House rent allowance",
            errorText = state.componentError,
            isError = state.componentError != null,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // One chip per SalaryKind entry. EARNING is labelled "Earning" and every other kind
            // "Deduction"; the selected chip matches newComponentKind.
            SalaryKind.entries.forEach { kind ->
                AppToggleChip(if (kind == SalaryKind.EARNING) "Earning" else "Deduction", state.newComponentKind == kind) {
                    onIntent(PayrollHomeIntent.NewComponentKind(kind))
                }
            }
            // The weighted Box takes the rest of the row, so the Add button sits at the far end.
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                AppButton("Add", onClick = { onIntent(PayrollHomeIntent.AddComponent) }, loading = state.componentBusy, fullWidth = false)
            }
        }
    }
}
