/*
 * Draws the cards of the class detail screen and the previews for it. Each card reads a
 * `ClassDetailState` and never changes it. The subjects card switches between a read-only list and
 * an inline editor, and it reports every keystroke, row addition, row removal, save and cancel
 * through `onIntent` as a `ClassDetailIntent`. `ClassShimmer` is a grey placeholder with the same
 * two-column layout, used while content loads. The previews each build a `ClassDetailViewModel`
 * over a fake repository, using a different login, width or theme.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.data.FakeSchoolgramRepository
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.LoginData
import online.renlenex.app.domain.model.PublicUser
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.domain.model.SubjectInput
import online.renlenex.app.feature.students.detail.CompactRow
import online.renlenex.app.feature.students.detail.DetailChevron
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.feature.students.detail.DetailSquircleIcon
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors

/**
 * Shows the editor only while `state.editingSubjects` is true. In edit mode, every change is sent
 * out as an intent, so the fields show whatever `state.subjects` holds after the caller has
 * handled that intent.
 */
@Composable
private fun SubjectsCard(
    state: ClassDetailState,
    canManage: Boolean,
    onIntent: (ClassDetailIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    // The "Edit" action appears only for a manager who is not already editing; passing `null`
    // hides it completely.
    DetailSection(
        title = "Subjects",
        action = if (canManage && !state.editingSubjects) "Edit" to { onIntent(ClassDetailIntent.EditSubjects) } else null,
    ) {
        if (state.editingSubjects) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The list index is the only way a row is identified in `EditSubjectRow` and
                // `RemoveSubjectRow`. Rows must therefore stay in the same order in
                // `state.subjects` until each intent is handled, or an edit could land on the
                // wrong row.
                state.subjects.forEachIndexed { index, row ->
                    Row(
                        modifier = Modifier,
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Each callback names only the field that changed (`name` or `type`), so
                        // editing one field sends an intent carrying just that value.
                        EditableRow(
                            primary = row.name,
                            onPrimary = { value -> onIntent(ClassDetailIntent.EditSubjectRow(index, name = value)) },
                            secondary = row.type.orEmpty(),
                            onSecondary = { value -> onIntent(ClassDetailIntent.EditSubjectRow(index, type = value)) },
                            secondaryLabel = "Type (CORE / ACTIVITY / ...)",
                            onRemove = { onIntent(ClassDetailIntent.RemoveSubjectRow(index)) },
                            primaryKeyboard = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
                            secondaryKeyboard = KeyboardOptions(imeAction = ImeAction.Done),
                            primaryLabel = "Subject name",
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // "Add subject" stays visible in edit mode even when the list is empty, so the
                // first row can still be added.
                AddLine(label = "Add subject", onClick = { onIntent(ClassDetailIntent.AddSubjectRow) })
                SaveDoneRow(
                    onSave = {
                        onIntent(
                            ClassDetailIntent.SaveSubjects(
                                state.subjects.mapNotNull { row ->
                                    val n = row.name.trim()
                                    // Save cleans the rows before sending them. Rows with blank
                                    // names are dropped, names are trimmed, and a blank type
                                    // becomes `null`. For example, `name "  Maths ", type " "`
                                    // becomes `SubjectInput("Maths", null)`, and a row named `"
                                    // "` is left out.
                                    if (n.isNotBlank()) SubjectInput(n, row.type?.trim()?.ifBlank { null }) else null
                                },
                            ),
                        )
                    },
                    onDone = { onIntent(ClassDetailIntent.CancelSubjects) },
                )
            }
        } else if (state.subjects.isEmpty()) {
            // This message appears only outside edit mode; an empty list while editing shows just
            // the add line and the buttons.
            Text("No subjects added yet.", color = scheme.onSurfaceVariant)
        } else {
            // In read-only mode, `type` is passed as is, so a `null` type goes to `CompactRow`
            // unchanged.
            state.subjects.forEach { subject ->
                CompactRow(
                    leading = {
                        Icon(Icons.Default.MenuBook, null, tint = navy)
                    },
                    primary = subject.name,
                    secondary = subject.type,
                )
            }
        }
    }
}

/**
 * A single clickable row that leads to the timetable, with a subtitle showing how far the periods
 * have loaded.
 */
@Composable
private fun TimetableCard(
    state: ClassDetailState,
    onTimetable: () -> Unit,
) {
    val navy = MaterialTheme.extendedColors.tints.navy
    DetailSection(title = "Timetable") {
        val periods = state.periods
        CompactRow(
            leading = { DetailSquircleIcon(icon = Icons.Default.Schedule, color = navy) },
            primary = "Edit timetable",
            secondary = when {
                // `null` periods are treated as still loading. An empty `workingDays` list means
                // the periods have loaded but none exist. Otherwise the count is shown; for
                // example, five working days reads "5 working day(s)".
                periods == null -> "Loading…"
                periods.workingDays.isEmpty() -> "No periods yet"
                else -> "${periods.workingDays.size} working day(s)"
            },
            trailing = { DetailChevron() },
            onClick = onTimetable,
        )
    }
}

/**
 * The "All" action is always shown, even when `entries` is empty, so the full homework list can be
 * opened from here.
 */
@Composable
private fun HomeworkCard(
    entries: List<Homework>,
    onHomework: () -> Unit,
) {
    val plum = MaterialTheme.extendedColors.tints.plum
    val cs = MaterialTheme.colorScheme
    DetailSection(title = "Homework", action = "All" to onHomework) {
        if (entries.isEmpty()) {
            Text("No recent homework.", color = cs.onSurfaceVariant)
        } else {
            entries.forEach { homework ->
                CompactRow(
                    leading = {
                        DetailSquircleIcon(
                            icon = Icons.AutoMirrored.Filled.MenuBook,
                            color = plum,
                            modifier = Modifier.width(32.dp).height(32.dp),
                        )
                    },
                    primary = homework.subjectName,
                    secondary = buildString {
                        // `appendLine` puts the title and the formatted due date on two lines of
                        // the same subtitle.
                        appendLine(homework.title)
                        append(dateLabel(homework.dueDate))
                    },
                )
            }
        }
    }
}

/**
 * A loading placeholder, capped at 1200dp wide. The left column has three 160dp cards, each with
 * four bars at 60% width. A fixed 340dp right column, with three 140dp cards of three bars each,
 * is added only when there is room.
 */
@Composable
private fun ClassShimmer() {
    BoxWithConstraints(Modifier.widthIn(max = 1200.dp).fillMaxWidth()) {
        val cs = MaterialTheme.colorScheme
        // `width` is a fraction of the available width and `height` is in dp, defaulting to 18.
        // The background and rounded shape are drawn before any `padding` chained on later, so
        // that padding insets the bars inside the grey card.
        fun box(width: Float, height: Int = 18) = Modifier.fillMaxWidth(width).height(height.dp).background(cs.surfaceVariant, RoundedCornerShape(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                repeat(3) {
                    Column(box(1f, 160).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        repeat(4) { Box(box(0.6f)) }
                    }
                }
            }
            // The right column appears only at 820dp or more. The 400dp previews show one column,
            // while the 1200dp preview shows both.
            if (maxWidth >= 820.dp) {
                Column(Modifier.width(340.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    repeat(3) {
                        Column(box(1f, 140).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            repeat(3) { Box(box(0.6f)) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Sample state built in memory. Subject ids come from `i + 1`, so the six subjects get ids 1 to 6
 * in list order, each with a `null` type.
 */
internal fun sampleClassDetailState(): ClassDetailState = ClassDetailState(
    false,
    klass = SchoolClass(
        id = 1L,
        name = "Class 5",
        section = "A",
        academicYear = "2026-27",
        classTeacherName = "Priya Sharma",
        admissionFee = "3500.00",
        standardFee = "42500.00",
        totalDues = "78000.00",
        capacity = 34,
        students = 18,
        studentsCount = 16,
    ),
    roster = listOf(
        StudentSummary(1, "1024", null, "Aarav", "Sharma", "ACTIVE", "0.00", null, "Class 5", "A"),
        StudentSummary(2, "1017", null, "Ananya", "Kapoor", "ACTIVE", "4500.00", null, "Class 5", "A"),
        StudentSummary(3, "1112", null, "Dev", "Verma", "ACTIVE", "0.00", null, "Class 5", "A"),
        StudentSummary(4, "1058", null, "Ishita", "Mehra", "ACTIVE", "1200.00", null, "Class 5", "A"),
        StudentSummary(5, "0990", null, "Kabir", "Singh", "ACTIVE", "0.00", null, "Class 5", "A"),
        StudentSummary(6, "1063", null, "Meera", "Rao", "ACTIVE", "0.00", null, "Class 5", "A"),
    ),
    subjects = listOf("English", "Hindi", "Maths", "Science", "EVS", "Art").mapIndexed { i, name ->
        ClassSubject(id = (i + 1).toLong(), name = name, type = null)
    },
    classTransport = previewClassTransport,
)

/**
 * `remember` keeps one view model across recompositions, so it is not rebuilt with a new fake
 * repository every time the preview recomposes. This preview uses a TEACHER login with the
 * `VIEW_CLASSES_INFO` permission and class id 1.
 */
@Preview(widthDp = 400, heightDp = 1400)
@Composable
private fun ClassDetailPreview() {
    AppTheme(darkTheme = false) {
        val teacher = LoginData(
            accessToken = "token",
            user = PublicUser(1, "teacher@school.example", "Priya Sharma", "TEACHER", null, listOf("VIEW_CLASSES_INFO"), emptyList()),
        )
        val vm = remember { ClassDetailViewModel(FakeSchoolgramRepository(), teacher, 1L) }
        ClassDetailScreen(model = vm)
    }
}

/**
 * Wide layout, using a SCHOOL_ADMIN login with no listed permissions.
 */
@Preview(widthDp = 1200, heightDp = 900)
@Composable
private fun ClassDetailWidePreview() {
    AppTheme(darkTheme = false) {
        val schoolUser = LoginData(
            accessToken = "token",
            user = PublicUser(1, "school@school.example", "Demo School", "SCHOOL_ADMIN", null, emptyList(), emptyList()),
        )
        val vm = remember { ClassDetailViewModel(FakeSchoolgramRepository(), schoolUser, 1L) }
        ClassDetailScreen(model = vm)
    }
}

/**
 * Same role and permission as the first preview, but with user id 2 instead of 1.
 */
@Preview(widthDp = 400, heightDp = 1200)
@Composable
private fun ClassDetailTeacherPreview() {
    AppTheme(darkTheme = false) {
        val teacher = LoginData(
            accessToken = "token",
            user = PublicUser(2, "other@school.example", "Another Teacher", "TEACHER", null, listOf("VIEW_CLASSES_INFO"), emptyList()),
        )
        val vm = remember { ClassDetailViewModel(FakeSchoolgramRepository(), teacher, 1L) }
        ClassDetailScreen(model = vm)
    }
}

/**
 * Dark theme, using a CENTRE_ADMIN login with empty permission lists.
 */
@Preview(widthDp = 400, heightDp = 1400)
@Composable
private fun ClassDetailDarkPreview() {
    AppTheme(darkTheme = true) {
        val admin = LoginData(
            accessToken = "token",
            user = PublicUser(1, "admin@school.example", "Kavya Nair", "CENTRE_ADMIN", null, emptyList(), emptyList()),
        )
        val vm = remember { ClassDetailViewModel(FakeSchoolgramRepository(), admin, 1L) }
        ClassDetailScreen(model = vm)
    }
}
