package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Result format and grade scale section of the first step.
@Composable
private fun StepOneFormSection(
    state: CreateExamState, onIntent: (CreateExamIntent) -> Unit,
    onGradeScales: () -> Unit, appFormSection: ColumnScope,
) {
    // Format and scale changes go out as intents; managing scales is handed to the caller.
    ResultFormatPicker(
        format = state.format, onFormatChange = { onIntent(CreateExamIntent.Format(it)) },
        scales = state.scales, scaleId = state.scaleId,
        onScaleChange = { onIntent(CreateExamIntent.Scale(it)) },
        onManageScales = onGradeScales,
    )
}



@Composable
private fun SelectAllToggleLabel(state: CreateExamState, rowScope: RowScope) {
    // Compares counts only, so it reads "Clear all" whenever selected and pickable sizes match,
    // including when both are empty.
    Text(if (state.selected.size == state.pickable.size) "Clear all" else "Select all")
}

private fun dispatchToggleClass(onIntent: (CreateExamIntent) -> Unit, classId: Long) {
    onIntent(CreateExamIntent.ToggleClass(classId))
}
