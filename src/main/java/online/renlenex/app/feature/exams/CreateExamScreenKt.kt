package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import online.renlenex.app.feature.subjects.ClassTickGrid
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.TextButtonV2

/**
 * Step one of the editor — what it is, which classes sit it, and what share of
 * the year's final result it carries. The bar below the share shows how the
 * whole year adds up, this exam included.
 */
@Composable
private fun ColumnScope.StepOne(state: CreateExamState, onIntent: (CreateExamIntent) -> Unit) {
    AppFormSection("Exam") {
        StepOneNameField(state, onIntent)
    }

    AppFormSection("Classes") {
        StepOneClassPicker(state, onIntent)
    }

    AppFormSection("Counts toward final result") {
        StepOneWeightField(state, onIntent)
    }
}

@Composable
internal fun ColumnScope.StepOneNameField(state: CreateExamState, onIntent: (CreateExamIntent) -> Unit) {
    AppTextField(
        value = state.name,
        onChange = { onIntent(CreateExamIntent.Name(it)) },
        label = "Exam name",
        placeholder = "Half Yearly",
        error = state.fieldErrors.containsKey("name"),
        errorText = state.fieldErrors["name"],
        hint = "Call it anything — Unit Test 1, Mid Term, Half Yearly…",
    )
}

@Composable
internal fun ColumnScope.StepOneClassPicker(state: CreateExamState, onIntent: (CreateExamIntent) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "${state.selected.size} of ${state.classes.size} picked",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        TextButtonV2(onClick = { onIntent(CreateExamIntent.AllClasses) }) {
            // The label reads "Clear all" only when the tick count equals the class count, so with
            // no classes at all (0 of 0) it also reads "Clear all". Both labels send the same
            // AllClasses intent.
            Text(if (state.selected.size == state.classes.size) "Clear all" else "Select all")
        }
    }
    ClassTickGrid(
        ordered = state.ordered,
        selected = state.selected,
        onToggle = { onIntent(CreateExamIntent.ToggleClass(it)) },
    )
    // The class error appears under the grid only while a "classes" entry is present.
    state.fieldErrors["classes"]?.let { FieldError(it) }
}

@Composable
internal fun ColumnScope.StepOneWeightField(state: CreateExamState, onIntent: (CreateExamIntent) -> Unit) {
    val week = state.weight
    // The hint switches only when the other exams total strictly more than 100, so a total of
    // exactly 100 still shows the "still to give out" line.
    AppTextField(
        value = week,
        onChange = { onIntent(CreateExamIntent.Weight(it)) },
        label = "This exam's share",
        placeholder = "0",
        leading = { Text("%") },
        // Always something said — how much of the year is already spent, and how
        // much is still to give out.
        hint = if (state.othersTotal > 100.0) {
            "This year's exams already add up to ${state.othersTotal.trimShare()}% — fix the shares in Final result"
        } else {
            "${state.left.trimShare()}% of the year is still to give out"
        },
        error = state.fieldErrors.containsKey("weight"),
        errorText = state.fieldErrors["weight"],
        keyboardType = KeyboardType.Number,
    )

    // The year so far, this exam shown as the slice it is about to become.
    WeightBar(
        state.others.map { Triple(it.first, it.second, false) } +
            Triple(
                if (state.name.isNotBlank()) "${state.name} (this exam)" else "This exam",
                state.weight.toDoubleOrNull() ?: 0.0,
                true,
            ),
    )
}
