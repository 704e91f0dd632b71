/*
 * Shows a chosen class's children with the subjects each one sits, and edits one child's subjects
 * in a dialog. StudentSubjectsBody renders StudentSubjectsState and sends each choice, tap, toggle
 * and save to the view model as a StudentSubjectsIntent. A row tap asks for editing, and the
 * dialog appears once state.editing is set. Its checkboxes reflect state.draft and change only
 * through toggle intents, and Save is gated by state.canSave.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.ClassStudentSubjects
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSubjectEntry
import online.renlenex.app.domain.model.StudentSubjects
import online.renlenex.app.domain.model.SubjectRef
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import org.koin.compose.viewmodel.koinViewModel

/** Who sits what: a child's electives and exemptions within the class's subjects. */
@Composable
fun StudentSubjectsScreen(
    onBack: () -> Unit,
    viewModel: StudentSubjectsViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A blank class name gives no subtitle.
    Scaffold(topBar = { AppPageTopBar(title = "Student subjects", onBack = onBack, subtitle = state.className.ifBlank { null }, eyebrow = "Exams") }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // The view model's onIntent is passed straight in as the event sink.
            StudentSubjectsBody(state = state, onEvent = viewModel::onIntent)
        }
    }
}

@Composable
fun StudentSubjectsBody(
    state: StudentSubjectsState,
    onEvent: (StudentSubjectsIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The picker is hidden until some classes exist.
        if (state.classes.isNotEmpty()) {
            AppDropdownField(
                label = "Class",
                value = state.classes.firstOrNull { it.id == state.classId }?.label.orEmpty(),
                options = state.classes.map { it.label to it.id },
                onSelect = { onEvent(StudentSubjectsIntent.ClassSelected(it)) },
            )
        }
        state.errorMessage?.let { Text(it, color = scheme.error) }
        when {
            state.isLoading -> AppLoadingBlock()
            state.classes.isEmpty() -> EmptyNote("No classes for this year yet.")
            state.students.isEmpty() -> EmptyNote("No children in this class.")
            else -> Card {
                Text(
                    "Class subjects: " + state.classSubjects.joinToString(", ") { it.name }.ifBlank { "none set" },
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
                state.students.forEach { student ->
                    Rule()
                    Row(
                        Modifier.fillMaxWidth().clickable { onEvent(StudentSubjectsIntent.EditRequested(student.studentId)) }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            // A missing roll number is dropped, so the line shows just the name.
                            Text(listOfNotNull(student.rollNo, student.name).joinToString(" · "), fontWeight = FontWeight.SemiBold)
                            Text(
                                student.summary(state.data?.catalog.orEmpty()) ?: "Sits the class subjects",
                                style = MaterialTheme.typography.bodySmall,
                                color = scheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }
    // The dialog is drawn only while a child is being edited; otherwise the function ends here.
    val editing = state.editing ?: return
    // Tapping outside and Cancel both send EditDismissed.
    AlertDialog(
        onDismissRequest = { onEvent(StudentSubjectsIntent.EditDismissed) },
        confirmButton = {
            TextButton(onClick = { onEvent(StudentSubjectsIntent.Save) }, enabled = state.canSave, content = ComposableSingletonsStudentSubjectsScreen.saveButtonContent)
        },
        dismissButton = {
            TextButton(onClick = { onEvent(StudentSubjectsIntent.EditDismissed) }, content = ComposableSingletonsStudentSubjectsScreen.cancelButtonContent)
        },
        title = { Text(editing.name ?: "Subjects") },
        text = {
            Column {
                (state.classSubjects + state.extraSubjects).forEach { subject ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Checked state comes from draft membership, and each tap sends a toggle
                        // and does not change the box directly.
                        Checkbox(subject.id in state.draft, { onEvent(StudentSubjectsIntent.SubjectToggled(subject.id)) })
                        // Each option lists the class subjects first, then the extra subjects.
                        Text(subject.name)
                    }
                }
                // The draft summary sits under the checkboxes so the outcome of the toggles shows
                // before saving.
                Text(state.draftSummary, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
            }
        },
    )
}

/**
 * Sample state for one class whose first child has an extra elective and whose second child has
 * none, which exercises both summary texts.
 */
internal fun previewSubjects() = StudentSubjectsState(
    isLoading = false,
    classes = listOf(SchoolClass(1L, "Class 11", "A", "2026-27")),
    classId = 1L,
    data = ClassStudentSubjects(
        1L, "Class 11", "A", "2026-27",
        classSubjects = listOf(SubjectRef(1L, "English"), SubjectRef(2L, "Physics")),
        catalog = listOf(SubjectRef(1L, "English"), SubjectRef(2L, "Physics"), SubjectRef(3L, "Computer Science")),
        students = listOf(
            StudentSubjects(1L, 11L, "A-1", "1", "Asha Verma", listOf(StudentSubjectEntry(3L, "Computer Science"))),
            StudentSubjects(2L, 12L, "A-2", "2", "Ravi Das"),
        ),
    ),
)
