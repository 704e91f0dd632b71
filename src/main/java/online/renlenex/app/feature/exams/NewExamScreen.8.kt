package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppTextField

// Card content of the new exam form: the name field, the type chips, the resit
// section or the share-of-year fields, and the dates row.
@Composable
private fun ColumnScope.NewExamCardContent(viewModel: NewExamViewModel, scheme: ColorScheme, stateHolder: State<NewExamState>) {
    AppTextField(
        value = stateHolder.value.name,
        onValueChange = { viewModel.onNameChanged(it) },
        label = "Name",
        placeholder = "Half Yearly",
    )

    Spacer(Modifier.height(12.dp))
    Text("Type", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    Spacer(Modifier.height(6.dp))
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A chip is selected only when examType equals its raw value. An examType outside
        // TYPE_OPTIONS leaves every type chip unselected.
        TYPE_OPTIONS.forEach { option ->
            FilterChip(
                selected = stateHolder.value.examType == option.raw,
                onClick = { viewModel.onExamTypeChanged(option.raw) },
                label = { Text(option.label) },
            )
        }
        // Resit is a separate flag, not an exam type, so it can be on together with any type chip.
        // The click reads the current state, so each tap flips whatever value is shown.
        FilterChip(
            selected = stateHolder.value.isResit,
            onClick = { viewModel.onResitChanged(!stateHolder.value.isResit) },
            label = { Text("Resit") },
        )
    }

    // ── Resit ───────────────────────────────────────────────────────
    if (stateHolder.value.isResit) {
        Spacer(Modifier.height(12.dp))
        // In resit mode this section replaces the share-of-year fields.
        ResitSection(state = stateHolder.value, onIntent = viewModel::handleIntent)
    } else {
        // ── Share of the year ───────────────────────────────────────
        Spacer(Modifier.height(12.dp))
        Text(
            "Share of the year",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The percentage is held as typed text with no parsing here. The placeholder is only a
            // hint, not a default. A blank value means equal weighting, as the note below says.
            AppTextField(
                value = stateHolder.value.weightPercent,
                onValueChange = { viewModel.onWeightChanged(it) },
                modifier = Modifier.weight(1f),
                placeholder = "30",
                keyboardType = KeyboardType.Number,
            )
            Spacer(Modifier.size(6.dp))
            Text("%", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(4.dp))
        Text(
            "Leave blank and every exam counts the same.",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // ── Dates (optional) ────────────────────────────────────────────
    Spacer(Modifier.height(12.dp))
    Text("Dates — optional", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    Spacer(Modifier.height(6.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Both dates are plain text. The placeholders show the year-month-day form, but nothing
        // here enforces it or checks the order of the two dates.
        AppTextField(
            value = stateHolder.value.startsOn,
            onValueChange = { viewModel.onStartsOnChanged(it) },
            modifier = Modifier.weight(1f),
            placeholder = "2026-09-18",
        )
        Spacer(Modifier.size(8.dp))
        Text("→", color = scheme.onSurfaceVariant)
        Spacer(Modifier.size(8.dp))
        AppTextField(
            value = stateHolder.value.endsOn,
            onValueChange = { viewModel.onEndsOnChanged(it) },
            modifier = Modifier.weight(1f),
            placeholder = "2026-09-27",
        )
    }
}

/**
 * The raw values are what goes into examType and what the chips compare against. Labels are only
 * displayed, and the list order is the chip order.
 */
private val TYPE_OPTIONS = listOf(
    ExamTypeOption("half_yearly", "Half yearly"),
    ExamTypeOption("final", "Final"),
    ExamTypeOption("mock", "Mock"),
    ExamTypeOption("test", "Test"),
)

private data class ExamTypeOption(val raw: String, val label: String)
