package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.TextButtonV2

/**
 * Every row uses the same fixed width, so the amount fields line up in one column.
 */
private val AMOUNT_CELL_WIDTH = 120.dp

/**
 * One class row of the fee grid head: the class name, its running total (or a hint that it is not
 * priced yet), and the class's amount for this fee head.
 */
@Composable
private fun RowScope.HeadCell(
    state: FeePlanState,
    klass: FeePlanClass,
    column: PlanColumn,
    onIntent: (FeePlanIntent) -> Unit,
    unpriced: Boolean,
    scheme: ColorScheme,
) {
    Column(modifier = Modifier.weight(1f)) {
        Text(klass.displayName, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
        // An unpriced class shows an amber hint in place of its total.
        Text(
            if (unpriced) "Not priced yet" else "Total " + rowTotal(state, klass),
            color = if (unpriced) MaterialTheme.extendedColors.tints.amber.onColorContainer else scheme.onSurfaceVariant,
            fontWeight = if (unpriced) FontWeight.Bold else null,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    AmountField(
        state.cellText(klass.classId, column.name),
        state.cellIsDirty(klass.classId, column.name),
        Modifier.width(AMOUNT_CELL_WIDTH),
    ) { text -> headCellEdited(onIntent, klass, column, text) }
}

/** Typing in a head cell sets the class's amount for that fee head. */
private fun headCellEdited(
    onIntent: (FeePlanIntent) -> Unit,
    klass: FeePlanClass,
    column: PlanColumn,
    text: String,
) {
    // The column is identified by its name, which is why head names must be unique.
    onIntent(FeePlanIntent.CellChanged(classId = klass.classId, column = column.name, text = text))
}

/**
 * Adds a fee head. A Once rule always bills one time, so the kind field only appears for monthly
 * rules.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun AddColumnDialog(
    existingNames: List<String>,
    onAdd: (String, BillingFrequency, BillingRule, CharSequence?) -> Unit,
    onDismiss: () -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // A new head starts as a Monthly rule billed once per year.
    var rule by remember { mutableStateOf<BillingRule>(BillingRule.Monthly()) }
    var frequency by remember { mutableStateOf(BillingFrequency.ANNUAL) }
    var prefill by remember { mutableStateOf("") }

    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("New fee") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Any edit to the name clears the error, so the message stays only until the user
                // types again.
                OutlinedTextField(
                    value = name,
                    onValueChange = { text ->
                        name = text
                        error = null
                    },
                    singleLine = true,
                    label = { Text("Fee name") },
                    placeholder = { Text("e.g. Yearly Fees") },
                    isError = error != null,
                    supportingText = error?.let { message -> { Text(message) } },
                    modifier = Modifier.fillMaxWidth(),
                )
                Text("Billing rule", style = MaterialTheme.typography.labelMedium)
                androidx.compose.foundation.layout.FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The options are rebuilt on every recomposition, so a chip's selected state
                    // depends on BillingRule equality, not identity. The two Once options differ
                    // only in installment number.
                    listOf(
                        BillingRule.Monthly() to "Monthly",
                        BillingRule.Once() to "Once (Admission)",
                        BillingRule.Once(structural_installmentNumber = 2L) to "2nd installment",
                    ).forEach { opt ->
                        FilterChip(selected = rule == opt.first, onClick = { rule = opt.first }, label = { Text(opt.second) })
                    }
                }
                // The Number keyboard is only a hint, so this text is not parsed here. It is
                // passed on trimmed, and a blank value becomes null, meaning no pre-fill.
                OutlinedTextField(
                    value = prefill,
                    onValueChange = { text -> prefill = text },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    label = { Text("Pre-fill every class") },
                    prefix = { Text("$CURRENCY_SYMBOL ") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The kind chips hide for Once rules but keep their last choice. On confirm a Once
                // rule always sends ONE_TIME, whatever frequency holds.
                if (!rule.isOnce()) {
                    Text("Kind", style = MaterialTheme.typography.labelMedium)
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        listOf(BillingFrequency.ANNUAL, BillingFrequency.MONTHLY).forEach { freq ->
                            FilterChip(
                                selected = frequency == freq,
                                onClick = { frequency = freq },
                                label = { Text(if (freq == BillingFrequency.ANNUAL) "Once per year" else "Every month") },
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButtonV2(
                onClick = {
                    when {
                        // A whitespace-only name counts as blank. The blank check runs before the
                        // duplicate check, so an empty name never matches an existing head.
                        name.isBlank() -> error = "Name is required"
                        // Names are compared trimmed and case-insensitively, so "yearly fees" is
                        // rejected when "Yearly Fees" exists. Cells are keyed by column name, so a
                        // clash would make two heads share one cell.
                        existingNames.any { it.equals(name.trim(), ignoreCase = true) } ->
                            error = "That fee head is already in the grid"
                        else -> onAdd(
                            name.trim(),
                            if (rule.isOnce()) BillingFrequency.ONE_TIME else frequency,
                            rule,
                            prefill.trim().ifBlank { null },
                        )
                    }
                },
            ) { Text("Add") }
        },
        dismissButton = { TextButtonV2(onClick = onDismiss) { Text("Cancel") } },
    )
}
