package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.domain.model.FeeHead
import online.renlenex.app.domain.model.FeePlan
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AlertDialogV2

// Renders a double without a trailing ".0" for whole amounts; other amounts are
// truncated to two decimals.
private fun formatAmount(value: Double): String =
    if (value == value.toLong().toDouble()) value.toLong().toString()
    else (value * 100).toLong().let { it / 100.0 }.toString()

// =====================================================================================
// === Add-column dialog ===============================================================
// =====================================================================================

// Name + behaviour rule + cadence for a new column. "On admission" takes an amount
// prefill for the new column.
@Composable
private fun AddColumnDialog(
    existingNames: List<String>,
    onAdd: (name: String, frequency: BillingFrequency, billingRule: BillingRule, amount: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The name is kept untrimmed while typing. Trimming happens only on confirm, for both the
    // duplicate check and the value passed to onAdd.
    var name by remember { mutableStateOf("") }
    var rule by remember { mutableStateOf(BillingRule.EVERY_CYCLE) }
    var frequency by remember { mutableStateOf(BillingFrequency.MONTHLY) }
    var prefill by remember { mutableStateOf("") }
    // Null means no duplicate message is showing.
    var error by remember { mutableStateOf<String?>(null) }

    // Confirming calls onAdd but never onDismiss, so closing the dialog after a successful add is
    // left to the caller.
    AlertDialogV2(
        onDismissRequest = onDismiss,
        title = { Text("Add column", style = MaterialTheme.typography.titleLarge) },
        text = {
            val isAdmission = rule == BillingRule.ON_ADMISSION
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The field shows the error state while the name is blank, including when the
                // dialog first opens. The supporting text only carries the duplicate-name message.
                OutlinedTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        error = null
                    },
                    label = { Text("Column name") },
                    singleLine = true,
                    isError = error != null || name.isBlank(),
                    supportingText = {
                        error?.let { msg ->
                            Text(msg, color = MaterialTheme.colorScheme.error)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )

                Text(
                    "Billed when",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Both chips take equal weight, so they split the row width evenly.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Any rule other than ON_ADMISSION shows "Every term" as selected. This dialog
                    // can only set EVERY_CYCLE or ON_ADMISSION.
                    FilterChip(
                        selected = !isAdmission,
                        onClick = { rule = BillingRule.EVERY_CYCLE },
                        label = { Text("Every term") },
                        modifier = Modifier.weight(1f),
                    )
                    FilterChip(
                        selected = isAdmission,
                        onClick = { rule = BillingRule.ON_ADMISSION },
                        label = { Text("On admission") },
                        modifier = Modifier.weight(1f),
                    )
                }

                // The cadence only applies to a recurring charge; on-admission is one-time.
                if (!isAdmission) {
                    Text(
                        "Frequency",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The three cadence chips share the row width equally.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        FilterChip(
                            selected = frequency == BillingFrequency.MONTHLY,
                            onClick = { frequency = BillingFrequency.MONTHLY },
                            label = { Text("Monthly") },
                            modifier = Modifier.weight(1f),
                        )
                        FilterChip(
                            selected = frequency == BillingFrequency.ANNUAL,
                            onClick = { frequency = BillingFrequency.ANNUAL },
                            label = { Text("Annual") },
                            modifier = Modifier.weight(1f),
                        )
                        FilterChip(
                            selected = frequency == BillingFrequency.ONE_TIME,
                            onClick = { frequency = BillingFrequency.ONE_TIME },
                            label = { Text("One time") },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }

                // The typed amount survives switching away from on-admission and back, because the
                // prefill state is not reset when the field is hidden.
                if (isAdmission) {
                    OutlinedTextField(
                        value = prefill,
                        onValueChange = { prefill = it },
                        label = { Text("Amount each term") },
                        prefix = { Text("₹") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        supportingText = {
                            Text("Prefills the column for every class — adjust later if a class pays more.")
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val trimmed = name.trim()
                    // Column names must be unique, ignoring case.
                    if (trimmed.lowercase() in existingNames.map { n -> n.lowercase() }) {
                        // Setting the error disables the Add button. It stays disabled until the
                        // name is edited, because every edit clears the error.
                        error = "\"$trimmed\" already exists"
                    } else {
                        // The frequency sent is whatever was last selected, MONTHLY by default.
                        // This holds for on-admission too, where the frequency chips are hidden.
                        val isAdmission = rule == BillingRule.ON_ADMISSION
                        // Only the on-admission rule forwards the amount. Any other rule sends an
                        // empty string, even if an amount was typed before switching rules. The
                        // amount is passed as trimmed text and is not parsed or checked as a
                        // number here.
                        onAdd(trimmed, frequency, rule, if (isAdmission) prefill.trim() else "")
                    }
                },
                enabled = name.isNotBlank() && error == null,
            ) { Text("Add") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}

// =====================================================================================
// === Sample data =====================================================================
// Preview seed only. Holds one admission-rule column and one one-time-charge column.
// =====================================================================================

private fun samplePlan(): FeePlan {
    // The first class gets three heads: a recurring one, an on-admission one and a one-time
    // charge. Head ids stay unique across all classes (1, 2, 4 here and 3 in the second class).
    val sampleHeads = listOf(
        FeeHead(
            id = 1L,
            title = "Tuition",
            amount = "1800.00",
            frequency = BillingFrequency.MONTHLY,
            isAdditionalCharge = false,
        ),
        FeeHead(
            id = 2L,
            title = "Admission Fee",
            amount = "5000.00",
            frequency = BillingFrequency.ONE_TIME,
            isAdditionalCharge = true,
            billingRule = BillingRule.ON_ADMISSION,
        ),
        FeeHead(
            id = 4L,
            title = "Swing Kit",
            amount = "1500.00",
            frequency = BillingFrequency.ONE_TIME,
            isAdditionalCharge = true,
            billingRule = BillingRule.ONE_TIME_CHARGE,
        ),
    )
    // The three classes cover a full head list, a single head, and an empty head list with a null
    // section.
    return FeePlan(
        sessionLabel = "2026-27",
        planCycleId = 1L,
        classes = listOf(
            FeePlanClass(
                classId = 1L,
                className = "Nursery",
                section = "A",
                heads = sampleHeads,
            ),
            FeePlanClass(
                classId = 2L,
                className = "Prep",
                section = "B",
                heads = listOf(
                    FeeHead(
                        id = 3L,
                        title = "Tuition",
                        amount = "2000.00",
                        frequency = BillingFrequency.MONTHLY,
                        isAdditionalCharge = false,
                    ),
                ),
            ),
            FeePlanClass(
                classId = 3L,
                className = "Class 5",
                section = null,
                heads = emptyList(),
            ),
        ),
    )
}

// =====================================================================================
// === Previews ========================================================================
// =====================================================================================

@Preview(widthDp = 1000, heightDp = 760)
@Composable
fun FeePlanTablePreview() {
    // The 1000dp width gives the grid layout room for its columns. All callbacks are no-ops, so
    // edits in the preview change nothing.
    AppTheme(darkTheme = false) {
        FeePlanGrid(
            plan = samplePlan(),
            selectedSessionLabel = "2026-27",
            showDisabledClasses = true,
            query = "",
            state = FeePlanState.Idle,
            contentPadding = PaddingValues(0.dp),
            onSaveCell = { _, _, _ -> },
            onSaveReference = { _, _, _ -> },
            onSetFrequency = { _, _, _ -> },
            onDeleteHead = { _, _ -> },
            onAdopt = { _, _ -> },
            onAdminDelete = { _, _ -> },
        )
    }
}

/**
 * The narrow 420dp width suits the card layout. The preview runs as a non-admin with fees enabled.
 */
@Preview(widthDp = 420, heightDp = 900)
@Composable
fun FeePlanCardsPreview() {
    AppTheme(darkTheme = false) {
        FeePlanCards(
            plan = samplePlan(),
            selectedSessionLabel = "2026-27",
            showDisabledClasses = true,
            query = "",
            feesEnabled = true,
            isAdmin = false,
            contentPadding = PaddingValues(0.dp),
            onViewSelected = {},
            onSelectClass = {},
            onCreateClass = {},
            onTurnFeesOn = {},
            onSaveCell = { _, _, _ -> },
            onSaveReference = { _, _, _ -> },
            onSetFrequency = { _, _, _ -> },
            onDeleteHead = { _, _ -> },
            onAddColumn = { _, _, _, _ -> },
            onDeleteColumn = {},
        )
    }
}

/**
 * This matches the light card preview except for the dark theme, so colour differences can be
 * compared directly.
 */
@Preview(widthDp = 420, heightDp = 900)
@Composable
fun FeePlanCardsDarkPreview() {
    AppTheme(darkTheme = true) {
        FeePlanCards(
            plan = samplePlan(),
            selectedSessionLabel = "2026-27",
            showDisabledClasses = true,
            query = "",
            feesEnabled = true,
            isAdmin = false,
            contentPadding = PaddingValues(0.dp),
            onViewSelected = {},
            onSelectClass = {},
            onCreateClass = {},
            onTurnFeesOn = {},
            onSaveCell = { _, _, _ -> },
            onSaveReference = { _, _, _ -> },
            onSetFrequency = { _, _, _ -> },
            onDeleteHead = { _, _ -> },
            onAddColumn = { _, _, _, _ -> },
            onDeleteColumn = {},
        )
    }
}

/**
 * Only the empty state is rendered, and retry does nothing.
 */
@Preview(widthDp = 900, heightDp = 560)
@Composable
fun FeePlanEmptyPreview() {
    AppTheme(darkTheme = false) {
        FeePlanEmpty(
            state = FeePlanState.Empty,
            onRetry = {},
            contentPadding = PaddingValues(0.dp),
        )
    }
}
