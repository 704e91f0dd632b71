/*
 * Renders the add-class form inside the app theme in two static Compose previews: one with every
 * field filled and a class teacher chosen, and one with field-level validation messages. Both pass
 * no-op intent and back handlers, so the previews never react to input.
 */
package online.renlenex.app.feature.classes.add

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import online.renlenex.app.theme.AppTheme

@Preview(showBackground = true)
@Composable
private fun AddClassPreviewFilled() {
    AppTheme {
        AddClassContent(
            state = AddClassState(
                name = "Grade 5",
                section = "A",
                academicYear = "2026-27",
                monthlyFee = "2500",
                teachers = previewTeachers,
                classTeacherId = 1L,
            ),
            onIntent = {},
            onBack = {},
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun AddClassPreviewErrors() {
    AppTheme {
        // Name, section and fee are left out of this state while their error strings are set, so
        // each message shows beside a field the previewed state never fills.
        AddClassContent(
            state = AddClassState(
                academicYear = "2026-27",
                teachers = previewTeachers,
                errorMessage = "Please fix the errors below",
                nameError = "Name is required",
                monthlyFeeError = "Monthly tuition fee is required",
                classTeacherError = "Select a class teacher",
            ),
            onIntent = {},
            onBack = {},
        )
    }
}
