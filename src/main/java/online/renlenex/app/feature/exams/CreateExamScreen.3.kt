package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFormSection

/**
 * In adding mode this returns right after the class picker, so the four sections below are never
 * drawn.
 */
@Composable
private fun ColumnScope.StepOne(
    s: CreateExamState, emit: (CreateExamIntent) -> Unit,
    onGradeScales: () -> Unit,
) {
    // When adding classes to an existing exam, step one only shows the class picker.
    if (s.adding) { AddClassesStepOne(s, emit); return }
    AppFormSection("Exam") { stepOneExam(s, emit) }

    AppFormSection("Classes") { stepOneClasses(s, emit) }
    AppFormSection(
        "Counts toward final result",
        subtitle = "All of this year's exams must add up to exactly 100%.",
    ) { stepOneCounts(s, emit) }
    AppFormSection("Show result to parents as") { stepOneResult(s, emit, onGradeScales) }
}

@Composable
private fun ColumnScope.AddClassesStepOne(s: CreateExamState, emit: (CreateExamIntent) -> Unit) {
    // The color scheme is read once here and passed to both section bodies.
    val scheme = MaterialTheme.colorScheme
    AppFormSection("Add classes to ${s.name}") { addClassesHeader(s, emit, scheme) }
    AppFormSection("Stays as it is") { addClassesStaysAsIs(scheme) }
}

/**
 * When adding classes, the banner also says that this exam's marks are used for the new classes.
 */
@Composable
private fun ColumnScope.StepTwo(s: CreateExamState, emit: (CreateExamIntent) -> Unit) {
    val navy = MaterialTheme.extendedColors.tints.navy
    Text(
        if (s.adding) "Filled in from what these classes are taught, with this exam's marks. " +
                "Untick a subject to leave it out."
        else "Filled in from what each class is taught. Untick a subject to leave it out.",
        style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold,
        color = navy.onColorContainer,
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(navy.colorContainer).padding(14.dp),
    )
    AppFormSection("Subjects and marks") { stepTwoSubjects(s, emit) }
    // Only drawn once s.selected has entries; while it is empty, step two shows just the banner
    // and the subjects section.
    if (s.selected.isNotEmpty()) {
        AppFormSection(
            "Different marks for some classes",
            subtitle = "Say Class 1 and 2 are marked out of 50 — every subject of that class " +
                    "takes these instead.",
        ) { stepTwoDifferentMarks(s, emit) }
    }
}
