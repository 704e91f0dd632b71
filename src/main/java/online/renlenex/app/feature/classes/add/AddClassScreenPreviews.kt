package online.renlenex.app.feature.classes.add

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * Shows a completed form, with teacherId set so a class teacher counts as chosen.
 */
@Preview(showBackground = true)
@Composable
private fun AddClassPreviewFilled() {
    AppTheme {
        AddClassContent(
            state = AddClassState(
                mode = "Grade 5",
                section = "A",
                year = "2026-27",
                fee = "2500",
                teachers = previewTeachers,
                teacherId = 1L,
            ),
            onAction = {},
            onSave = {},
        )
    }
}

/**
 * Name and fee stay blank so each empty field appears beside its error message; the callbacks are
 * no-ops because previews never handle input.
 */
@Preview(showBackground = true)
@Composable
private fun AddClassPreviewErrors() {
    AppTheme {
        AddClassContent(
            state = AddClassState(
                year = "2026-27",
                teachers = previewTeachers,
                error = "Please fix the errors below",
                modeError = "Name is required",
                feeError = "Monthly tuition fee is required",
                teacherError = "Select a class teacher",
            ),
            onAction = {},
            onSave = {},
        )
    }
}
