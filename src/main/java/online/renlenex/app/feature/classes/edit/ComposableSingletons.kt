/*
 * Renders EditClassContent with a fixed, already-loaded state of Grade 5 values, previewTeachers
 * and teacher id 1, passing two empty lambdas as callbacks.
 */
package online.renlenex.app.feature.classes.edit

import androidx.compose.runtime.Composable

@Composable
private fun EditClassScreenPreview() {
    EditClassContent(
        state = EditClassState(
            isLoading = false,
            name = "Grade 5",
            section = "A",
            academicYear = "2026-27",
            monthlyFee = "2500.00",
            teachers = previewTeachers,
            classTeacherId = 1L,
        ),
        {},
        {},
    )
}
