/*
 * Builds the screen for adding a class and connects it to AddClassViewModel. AddClassScreen
 * collects the view model's state and one-off effects, then hands the state and an intent callback
 * to AddClassContent. AddClassContent holds no state of its own, so the previews can drive it with
 * hand-built AddClassState values. Every field edit and the save button are sent back to the view
 * model as AddClassIntent values, and a Created effect calls onCreated so the caller can navigate
 * away. The shared ClassFormFields lays out the form, and this screen supplies the academic-year
 * input as a slot.
 */
package online.renlenex.app.feature.classes.add

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.feature.classes.ClassFormFields
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppTextField
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AddClassScreen(
    onCreated: () -> Unit,
    onBack: () -> Unit,
    viewModel: AddClassViewModel = koinViewModel(),
) {
    // The screen recomposes each time the view model publishes a new AddClassState.
    val state by viewModel.state.collectAsState()
    // Because the key is Unit, the collector starts once when the screen enters composition and is
    // cancelled when it leaves, so effects are handled only while the screen is shown.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                // onCreated runs inside the collecting coroutine each time a Created effect
                // arrives.
                AddClassEffect.Created -> onCreated()
            }
        }
    }
    AddClassContent(state = state, onIntent = viewModel::onIntent, onBack = onBack)
}

@Composable
fun AddClassContent(
    state: AddClassState,
    onIntent: (AddClassIntent) -> Unit,
    onBack: () -> Unit,
) {
    // With zero contentWindowInsets, the Scaffold's padding covers only the top and bottom bars.
    // The Box below consumes that padding so imePadding adds only the keyboard height beyond it,
    // rather than counting the bottom bar twice.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = { AppFormTopBar(title = "Add class", onBack = onBack) },
        bottomBar = {
            AppFormSubmitBar(
                label = "Save class",
                onClick = { onIntent(AddClassIntent.Submit) },
                isSubmitting = state.isSubmitting,
                submittingLabel = "Saving\u2026",
                errorMessage = state.errorMessage,
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .consumeWindowInsets(padding)
                .imePadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // widthIn comes before fillMaxWidth, so the column fills the width only up to the
            // 640dp cap; on a 1000dp-wide window it is 640dp and centred by TopCenter. The padding
            // comes after verticalScroll, so it scrolls along with the fields.
            Column(
                modifier = Modifier
                    // Cap the form width so the fields don't stretch edge-to-edge
                    // on wide screens.
                    .widthIn(max = 640.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // Each error value is shown on its field only when it is non-null. The teacher
                // picker shows classTeacherId as selected among state.teachers.
                ClassFormFields(
                    name = state.name,
                    nameError = state.nameError,
                    onName = { onIntent(AddClassIntent.NameChanged(it)) },
                    section = state.section,
                    onSection = { onIntent(AddClassIntent.SectionChanged(it)) },
                    year = {
                        AppTextField(
                            value = state.academicYear,
                            onValueChange = { onIntent(AddClassIntent.AcademicYearChanged(it)) },
                            label = "Academic year",
                            placeholder = "e.g. 2026-27",
                            isError = state.academicYearError != null,
                            supportingText = state.academicYearError,
                        )
                    },
                    teachers = state.teachers,
                    teacherId = state.classTeacherId,
                    teacherError = state.classTeacherError,
                    onTeacher = { onIntent(AddClassIntent.TeacherChanged(it)) },
                    fee = state.monthlyFee,
                    feeError = state.monthlyFeeError,
                    onFee = { onIntent(AddClassIntent.MonthlyFeeChanged(it)) },
                    feeHint = "Used to bill this class each month. Change it later in the fee plan.",
                )
                // This leaves space below the last field inside the scrolling area.
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

// ---- Previews -------------------------------------------------------------

internal val previewTeachers = listOf(
    EmployeeSummary(1, 1, "EMP-1-00001", "Priya", "Sharma", "TEACHER", "ACTIVE", null, null, listOf("Math")),
    EmployeeSummary(2, 2, "EMP-1-00002", "Rahul", "Mehta", "TEACHER", "ACTIVE", null, null, emptyList()),
)

/**
 * Renders the form with fixed, filled-in values and no-op callbacks, so nothing is sent to a view
 * model.
 */
@Preview(widthDp = 400, heightDp = 800)
@Composable
private fun AddClassPreview() {
    AppTheme(false) {
        AddClassContent(
            state = AddClassState(
                name = "Class 10",
                section = "A",
                teachers = previewTeachers,
                classTeacherId = 1L,
                monthlyFee = "3000",
            ),
            onIntent = {},
            onBack = {},
        )
    }
}

/**
 * With a form-level errorMessage and all other fields at their defaults, the error appears in the
 * submit bar and not on any single field.
 */
@Preview(widthDp = 400, heightDp = 800)
@Composable
private fun AddClassErrorPreview() {
    AppTheme(false) {
        AddClassContent(
            state = AddClassState(
                errorMessage = "A class with this name already exists.",
                teachers = previewTeachers,
            ),
            onIntent = {},
            onBack = {},
        )
    }
}
