package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.feature.subjects.label
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppTextField

// Body of the override dialog: a picker for one of the free classes, then the
// max and pass fields side by side.
@Composable
private fun overrideDialogContent(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
    free: List<SchoolClass>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Shows "Choose…" whenever the stored override class id matches none of the free classes,
        // including when nothing has been chosen yet.
        AppDropdownField(
            label = "Class",
            selectedLabel = free.find { it.id == state.overrideClassId }?.label() ?: "Choose…",
            options = free.map { it.label() to it.id },
            onSelect = { classId ->
                overrideDialogClassSelected(onIntent, classId)
            },
        )
        // Top alignment keeps both fields' tops level even if one grows taller.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each field takes weight 1f, so the two split the row width equally. The number
            // keyboard is only a hint, so any text still reaches the state as typed.
            AppTextField(
                value = state.overrideMax,
                onValueChange = { value ->
                    overrideDialogMaxChanged(onIntent, value)
                },
                label = "Out of",
                keyboardType = KeyboardType.Number,
                modifier = Modifier.weight(1f),
            )
            AppTextField(
                value = state.overridePass,
                onValueChange = { value ->
                    overrideDialogPassChanged(onIntent, value)
                },
                label = "Pass",
                keyboardType = KeyboardType.Number,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
