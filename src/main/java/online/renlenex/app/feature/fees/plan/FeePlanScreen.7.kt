package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedRow

// Head view of the fee plan screen: a card for the picked fee head, then one row per class.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HeadView(
    state: FeePlanState,
    classes: List<FeePlanClass>,
    onIntent: (FeePlanIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The head is remembered by name, not position, and survives recreation through
    // rememberSaveable. With no columns it starts as null, and the lookup below then needs at
    // least one column, since first() throws on an empty list.
    var picked by rememberSaveable { mutableStateOf(state.columns.firstOrNull()?.name) }
    // Falls back to the first head when the saved name no longer matches a column.
    val column = state.columns.firstOrNull { it.name == picked } ?: state.columns.first()

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // head card: dropdown of heads, amount grid by class, live total
        AppFlatCard(Modifier.fillMaxWidth()) {
            // filter row
            Row(verticalAlignment = Alignment.CenterVertically) {
                ExposedDropdownMenuBox(
                    expanded = !picked.isNullOrBlank(),
                    onExpandedChange = {},
                    modifier = Modifier.weight(1f),
                ) {
                    // Picking an option only changes local selection; nothing is sent through
                    // onIntent until an amount is edited.
                    FormDropdown(
                        value = picked.orEmpty(),
                        label = "Fee head",
                        options = state.columns.map { it.name },
                        onSelected = { picked = it },
                    )
                }
            }
            Text(
                "${column.name.uppercase()} · ${column.frequency.label} · ${column.rule.label}",
                style = MaterialTheme.typography.labelSmall,
                color = scheme.onSurfaceVariant,
            )

            HorizontalDivider(color = scheme.outlineVariant)

            // A disabled head shows no amount grid. The button sends ToggleColumn with true for
            // this head's name.
            if (!column.isEnabled) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        "This fee head is not applied to any class yet.",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                        modifier = Modifier.weight(1f),
                    )
                    OutlinedButton(onClick = {
                        onIntent(FeePlanIntent.ToggleColumn(column.name, true))
                    }) { Text("Enable on this plan") }
                }
            } else {
                // per-class amount grid
                classes.forEach { klass ->
                    val v = state.cell(klass.classId, column.name)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            klass.className,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.weight(1f),
                        )
                        // The field shows v.text from state, so typed text appears only after
                        // SetCell has updated the cell.
                        OutlinedTextField(
                            value = v.text,
                            onValueChange = {
                                onIntent(FeePlanIntent.SetCell(klass.classId, column.name, it))
                            },
                            singleLine = true,
                            isError = v.illegal,
                            prefix = { Text("₹") },
                            trailingIcon = {
                                if (v.legal) {
                                    // The check mark shows only when v.legal. An illegal cell
                                    // shows the error text instead, and a cell can be neither.
                                    Icon(
                                        Icons.Filled.Check,
                                        null,
                                        tint = scheme.primary,
                                        modifier = Modifier.size(18.dp),
                                    )
                                }
                            },
                            supportingText = if (v.illegal) {
                                {
                                    Text(
                                        "Another head on this class is mandatory; this one runs alongside",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = scheme.error,
                                    )
                                }
                            } else null,
                            modifier = Modifier.width(150.dp),
                        )
                    }
                }

                // head total
                Row(Modifier.fillMaxWidth()) {
                    Text(
                        "Head total across classes",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.weight(1f))
                    // This is recomputed on every recomposition from the cell text of the listed
                    // classes.
                    Text(
                        columnTotal(state, classes, column.name),
                        style = MaterialTheme.typography.numberMedium,
                        color = scheme.onSurface,
                    )
                }
                Text(
                    "What will appear on the next invoice for each student. Adjusting this change future invoices, not ones already sent.",
                    style = MaterialTheme.typography.labelSmall,
                    color = scheme.onSurfaceVariant,
                )
            }
        }

        // class rows
        Column {
            // Blank or non-numeric text counts as 0.0 here, because elvis binds tighter than ==.
            // With no columns at all, all() is true, so every class reads as unpriced.
            classes.forEachIndexed { i, klass ->
                // A class is unpriced when every head is blank or zero for it.
                val unpriced = state.columns.all { c ->
                    state.cellText(klass.classId, c.name).toDoubleOrNull() ?: 0.0 == 0.0
                }
                AppGroupedRow(i, classes.size, null) {
                    Text(
                        klass.className,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f),
                    )
                    // Unpriced is checked first, so a class with all zeros shows "Not priced"
                    // rather than rowTotal's dash. For example, cells of 500 and -500 are not
                    // unpriced, yet they sum to 0 and show "—".
                    Text(
                        if (unpriced) "Not priced" else rowTotal(state, klass),
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (unpriced) scheme.error else scheme.onSurface,
                    )
                }
            }
        }
    }
}

/**
 * Only EVERY_CYCLE uses the frequency label; the other rules have fixed captions. The when must
 * cover every BillingRule, so a new rule needs a branch here.
 */
private fun columnCaption(column: PlanColumn): String = when (column.rule) {
    BillingRule.EVERY_CYCLE -> column.frequency.label.uppercase()
    BillingRule.ON_ADMISSION -> "ON ADMISSION"
    BillingRule.ONE_TIME_CHARGE -> "ONE-TIME CHARGE"
}

/**
 * This sums every column in state.columns, enabled or not, with unparseable text as 0. For
 * example, "1200", "" and "abc" give 1200.0. A zero sum shows "—".
 */
private fun rowTotal(state: FeePlanState, klass: FeePlanClass): String {
    val total = state.columns.sumOf { c -> state.cellText(klass.classId, c.name).toDoubleOrNull() ?: 0.0 }
    return if (total == 0.0) "—" else "₹${formatAmount(total)}"
}

/**
 * Only the classes passed in are summed, one cell per class for this column, with the same
 * zero-to-dash rule as rowTotal.
 */
private fun columnTotal(state: FeePlanState, classes: List<FeePlanClass>, columnName: String): String {
    val total = classes.sumOf { k -> state.cellText(k.classId, columnName).toDoubleOrNull() ?: 0.0 }
    return if (total == 0.0) "—" else "₹${formatAmount(total)}"
}
