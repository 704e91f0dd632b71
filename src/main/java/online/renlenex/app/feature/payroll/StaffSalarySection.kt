/*
 * Renders a staff member's salary breakdown and bank details as cards, plus bottom-sheet editors
 * for both, all driven by one view model's state. StaffSalarySection collects that state and
 * forwards the view model's effects to onMessage. It always shows StaffSalaryCards, and shows the
 * salary or bank sheet while the matching editing flag is set. Cards and sheets only read state
 * and send StaffSalaryIntent values through onIntent, so every tap or keystroke comes back as a
 * new state that redraws them. Both sheets share SheetFrame for layout and dismissal, and SaveRow
 * for cancel and save, which reads the shared saving flag; each sheet also shows the shared
 * sheetError.
 */
package online.renlenex.app.feature.payroll

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.CurrencyRupee
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.SalaryKind
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.feature.students.detail.DetailRow
import online.renlenex.app.feature.students.detail.DetailBadge
import online.renlenex.app.feature.students.detail.DetailLink
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.dismissKeyboardOnTap

/**
 * The salary and bank details for one staff member, with the sheets that edit them.
 */
@Composable
fun StaffSalarySection(
    employeeId: Long,
    onMessage: (String) -> Unit = {},
    viewModel: StaffSalaryViewModel = koinViewModel(
        key = "staff-salary-$employeeId",
        parameters = { parametersOf(employeeId) },
    ),
) {
    // Delegating with by makes the section recompose whenever the view model publishes a new
    // state, and the view model is keyed by employeeId so each employee gets its own instance.
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, the collection starts once when the section enters composition and keeps
    // running until it leaves; recomposition does not restart it.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(StaffSalaryMessageCollector(onMessage))
    }
    StaffSalaryCards(state, viewModel::onIntent)
    // Each sheet stays on screen only while its flag is true; closing it goes through CloseSheet
    // rather than local state.
    if (state.editingSalary) SalarySheet(state, viewModel::onIntent)
    if (state.editingBank) BankSheet(state, viewModel::onIntent)
}

/**
 * Two cards: the salary breakdown, and the bank details once the salary has loaded.
 */
@Composable
fun StaffSalaryCards(
    state: StaffSalaryState,
    onIntent: (StaffSalaryIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Copying to a local val lets the when branches below smart-cast salary to non-null.
    val salary = state.salary

    // The edit action is only offered once the salary has loaded.
    fun edit(intent: StaffSalaryIntent): Pair<String, () -> Unit>? =
        if (salary != null) "Edit" to { onIntent(intent) } else null

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        DetailSection(
            title = "Salary",
            action = edit(StaffSalaryIntent.EditSalary),
        ) {
            // Branch order matters: shimmer only while loading with nothing yet, so a refresh that
            // starts while a salary is already shown keeps the old breakdown on screen; a null
            // salary after loading is treated as a failure.
            when {
                state.loading && salary == null -> AppShimmerHost { AppRowsShimmer(rows = 3) }
                // A failed load shows the error with a retry rather than the "no salary" message.
                salary == null -> {
                    // A null errorMessage falls back to the generic text, so the card is never
                    // blank after a failed load.
                    Text(
                        text = state.errorMessage ?: "Couldn't load the salary",
                        color = scheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    DetailLink(label = "Retry", onClick = { onIntent(StaffSalaryIntent.Load) })
                }
                salary.lines.isEmpty() ->
                    Text(
                        text = "No salary set. They're left out of payroll until one is.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                else -> Column {
                    // Filtering keeps the order the lines arrive in, so rows appear in the view
                    // model's order within each kind.
                    val earnings = salary.lines.filter { it.kind == SalaryKind.EARNING }
                    val deductions = salary.lines.filter { it.kind == SalaryKind.DEDUCTION }

                    earnings.forEach { AmountRow(label = it.name, amount = formatInrFull(it.amount)) }
                    Divider()
                    // Gross is read from the model rather than summed here, so it can differ from
                    // the rows only if the model's value does.
                    AmountRow(label = "Gross a month", amount = formatInrFull(salary.gross), strong = true)
                    // Deductions and the take-home only appear when there are deductions.
                    if (deductions.isNotEmpty()) {
                        // Amounts are formatted as positive and prefixed with a minus sign, for
                        // example an amount of 200 shows as a minus sign before the formatted 200.
                        deductions.forEach { AmountRow(label = "${it.name} (deduction)", amount = "−${formatInrFull(it.amount)}") }
                        Divider()
                        AmountRow(
                            label = "Take-home before leave",
                            amount = formatInrFull(salary.takeHome),
                            strong = true,
                            color = MaterialTheme.extendedColors.tints.teal.onColorContainer,
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // fromMonthlySalary picks the hint: a salary not yet split into components
                    // invites editing, otherwise the note explains when a change takes effect.
                    Text(
                        text = if (salary.fromMonthlySalary) {
                            "From the monthly salary on this record. Edit to split it into components."
                        } else {
                            "A change applies from the next month you prepare. Past payslips don't change."
                        },
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        // The bank card needs a loaded salary because the bank details are read from it.
        if (salary != null) {
            DetailSection(
                title = "Bank details",
                action = edit(StaffSalaryIntent.EditBank),
            ) {
                // The account row shows the last four digits and the name when present, for
                // example "•••• 9012 · A B", and its subtitle becomes null when both IFSC and bank
                // name are blank, thanks to ifEmpty.
                val bank = salary.bank
                val tints = MaterialTheme.extendedColors.tints
                // The empty notice and the rows below are checked separately, so the notice can
                // appear alongside no rows, and each row appears only when its own field is
                // non-blank.
                if (bank.isEmpty) {
                    Text(
                        text = "None yet. Needed for the bank transfer list.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Only the last four digits of the account number are shown.
                bank.accountNumber?.takeIf { it.isNotBlank() }?.let { number ->
                    DetailRow(
                        title = listOfNotNull(
                            "•••• ${number.takeLast(4)}",
                            bank.accountName?.takeIf { it.isNotBlank() },
                        ).joinToString(" · "),
                        subtitle = listOfNotNull(
                            bank.ifsc?.takeIf { it.isNotBlank() },
                            bank.bankName?.takeIf { it.isNotBlank() },
                        ).joinToString(" · ").ifEmpty { null },
                        leading = { DetailBadge(Icons.Outlined.AccountBalance, tints.navy) },
                    )
                }
                // The UPI row is independent of the account row, so a record can show either, both
                // or neither.
                bank.upiId?.takeIf { it.isNotBlank() }?.let { upi ->
                    DetailRow(
                        title = upi,
                        subtitle = "UPI",
                        leading = { DetailBadge(Icons.Outlined.CurrencyRupee, tints.plum) },
                    )
                }
            }
        }
    }
}

/**
 * A thin rule with vertical padding, used between the earnings and the gross, and between the
 * deductions and the take-home.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 6.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}

/**
 * The label takes all spare width through weight, which pushes the amount to the end of the row;
 * strong makes both texts ExtraBold, and the amount always stays at least Bold.
 */
@Composable
private fun AmountRow(
    label: String,
    amount: String,
    strong: Boolean = false,
    color: Color = Color.Unspecified,
) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = if (strong) scheme.onSurface else scheme.onSurfaceVariant,
            fontWeight = if (strong) FontWeight.ExtraBold else null,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Color.Unspecified is the marker for no override, and falls back to onSurface.
        Text(
            text = amount,
            color = if (color != Color.Unspecified) color else scheme.onSurface,
            fontWeight = if (strong) FontWeight.ExtraBold else FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// ── Editing ─────────────────────────────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SheetFrame(title: String, onIntent: (StaffSalaryIntent) -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Skipping the partial state makes the sheet open fully expanded, so the form is not half
    // hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swiping away or tapping outside sends CloseSheet, the same intent as Cancel, so the sheet
    // only disappears once the state's flag clears.
    ModalBottomSheetV2(onDismissRequest = { onIntent(StaffSalaryIntent.CloseSheet) }, sheetState = sheetState) {
        // The column scrolls so long forms fit under the keyboard, and a tap outside a field
        // dismisses the keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .dismissKeyboardOnTap()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(text = title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            content()
        }
    }
}

@Composable
private fun SalarySheet(state: StaffSalaryState, onIntent: (StaffSalaryIntent) -> Unit) {
    SheetFrame(title = "Salary", onIntent = onIntent) {
        SalaryForm(state, onIntent)
    }
}

/**
 * The amounts editor: one field per editable salary component, then save and cancel.
 */
@Composable
fun ColumnScope.SalaryForm(state: StaffSalaryState, onIntent: (StaffSalaryIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme

    // Returning early while components load also hides the save row, so nothing can be saved
    // before the fields exist.
    if (state.componentsLoading) {
        Box(Modifier.fillMaxWidth().padding(16.dp)) {
            AppRowsShimmer(rows = 3)
        }
        return
    }
    // Fields are grouped by kind; a kind with no components gets no header.
    SalaryKind.entries.forEach { kind ->
        val components = state.editableComponents.filter { it.kind == kind }
        // SalaryKind.entries sets the order of the sections; return@forEach only skips this kind
        // and moves on to the next.
        if (components.isEmpty()) return@forEach
        Text(
            text = if (kind == SalaryKind.EARNING) "EARNINGS" else "DEDUCTIONS EVERY MONTH",
            color = scheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(top = 6.dp),
        )
        // A component missing from amounts shows an empty field, and each keystroke sends the raw
        // text with the component id, with no filtering here.
        components.forEach { component ->
            AppTextField(
                value = state.amounts[component.id].orEmpty(),
                onValueChange = { v -> onIntent(StaffSalaryIntent.Amount(component.id, v)) },
                label = if (component.isBasic) "${component.name} (₹)" else "${component.name} (₹, optional)",
                supportingText = if (component.active) null else "Retired component, still paid to this person",
                keyboardType = KeyboardType.Decimal,
            )
        }
    }
    Text(
        text = "Component names come from Payroll → Salary components, so every register has the same columns.",
        color = scheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // The error banner sits just above the buttons so a failed save is seen next to Save.
    state.sheetError?.let { AppBanner(message = it, type = AppBannerType.Error) }
    SaveRow(state, onIntent, onSave = { onIntent(StaffSalaryIntent.SaveSalary) })
}

@Composable
private fun BankSheet(state: StaffSalaryState, onIntent: (StaffSalaryIntent) -> Unit) {
    // Each field sends a copy of this draft with one field changed, so the view model replaces the
    // whole draft on every keystroke.
    val bank = state.bank

    SheetFrame(title = "Bank details", onIntent = onIntent) {
        AppTextField(
            value = bank.accountName.orEmpty(),
            onValueChange = { v -> onIntent(StaffSalaryIntent.Bank(bank.copy(accountName = v))) },
            label = "Name on the account",
        )
        // Non-digits are dropped and the length is capped at 18, for example "12-34 56" becomes
        // "123456".
        AppTextField(
            value = bank.accountNumber.orEmpty(),
            onValueChange = { v ->
                onIntent(StaffSalaryIntent.Bank(bank.copy(accountNumber = v.filter { it.isDigit() }.take(18))))
            },
            label = "Account number",
            keyboardType = KeyboardType.Number,
        )
        // Input is uppercased and cut to 11 characters, for example "punb0123400x" becomes
        // "PUNB0123400".
        AppTextField(
            value = bank.ifsc.orEmpty(),
            onValueChange = { v -> onIntent(StaffSalaryIntent.Bank(bank.copy(ifsc = v.uppercase().take(11)))) },
            label = "IFSC",
            placeholder = "PUNB0123400",
        )
        AppTextField(
            value = bank.bankName.orEmpty(),
            onValueChange = { v -> onIntent(StaffSalaryIntent.Bank(bank.copy(bankName = v))) },
            label = "Bank (optional)",
        )
        // Leading and trailing spaces are trimmed on every change, so a pasted id with a trailing
        // space is stored without it.
        AppTextField(
            value = bank.upiId.orEmpty(),
            onValueChange = { v -> onIntent(StaffSalaryIntent.Bank(bank.copy(upiId = v.trim()))) },
            label = "UPI id (optional)",
            placeholder = "name@okaxis",
            keyboardType = KeyboardType.Email,
        )
        Text(
            text = "Used for the bank transfer list. Only admins can see these.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        state.sheetError?.let { AppBanner(message = it, type = AppBannerType.Error) }
        SaveRow(state, onIntent, onSave = { onIntent(StaffSalaryIntent.SaveBank) })
    }
}

/**
 * Shared by both sheets: Cancel is disabled while saving so the sheet can't be closed by that
 * button mid-save, and Save shows its loading state from the same flag.
 */
@Composable
private fun SaveRow(
    state: StaffSalaryState,
    onIntent: (StaffSalaryIntent) -> Unit,
    onSave: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AppButton(
            text = "Cancel",
            onClick = { onIntent(StaffSalaryIntent.CloseSheet) },
            modifier = Modifier.weight(1f),
            variant = AppButtonVariant.Secondary,
            enabled = !state.saving,
        )
        AppButton(
            text = "Save",
            onClick = onSave,
            modifier = Modifier.weight(1f),
            loading = state.saving,
        )
    }
}

@Preview(widthDp = 390)
@Composable
private fun StaffSalaryCardsPreview() {
    AppTheme(darkTheme = false) {
    }
}

@Preview(widthDp = 390)
@Composable
private fun StaffSalaryFormPreview() {
    AppTheme(darkTheme = true) {
    }
}
