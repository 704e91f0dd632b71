/*
 * Renders the class-editing form from an EditClassState held by a Koin-provided view model, and
 * sends every user action back as an EditClassIntent. EditClassScreen collects the state flow and
 * a one-shot effect stream, calls onSaved when a Saved effect arrives, and passes the rest to
 * EditClassContent. EditClassContent holds no state of its own, so the preview can drive it with a
 * hand-built state. It shows one of three bodies, chosen from isLoading and loadError in that
 * order: a skeleton, an error with Retry, or the form. The submit bar and the year subtitle appear
 * only after loading has finished without an error.
 */
package online.renlenex.app.feature.classes.edit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.feature.classes.ClassFormFields
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppTextField

/**
 * Edit class screen: skeleton while loading, Retry on load failure; reuses
 * [ClassFormFields] with the loaded teacher list. Academic year is shown read-only.
 * No delete.
 */
@Composable
fun EditClassScreen(
    classId: Long,
    onSaved: () -> Unit,
    onBack: () -> Unit,
    viewModel: EditClassViewModel = koinViewModel { parametersOf(classId) },
) {
    // The delegate unwraps the collected value, so each new state emitted by the view model
    // recomposes the screen with fresh fields.
    val state by viewModel.state.collectAsState()

    // The Unit key starts the collector once when the screen enters composition and does not
    // restart it on recomposition. It is cancelled when the screen leaves composition.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                // Navigation after a save is left to the caller through onSaved; the screen itself
                // only reacts to the effect.
                EditClassEffect.Saved -> onSaved()
            }
        }
    }

    // Passing the method reference keeps EditClassContent free of the view model, which lets the
    // preview supply a no-op handler.
    EditClassContent(
        state = state,
        onIntent = viewModel::onIntent,
        onBack = onBack,
    )
}

@Composable
fun EditClassContent(
    state: EditClassState,
    onIntent: (EditClassIntent) -> Unit,
    onBack: () -> Unit,
) {
    // Both conditions must hold. For example, isLoading false with a non-null loadError gives
    // false, so neither the submit bar nor the year subtitle is shown.
    val loaded = !state.isLoading && state.loadError == null

    // Zero content insets stop the Scaffold from adding system insets itself. The Box below
    // consumes innerPadding and applies imePadding, so the keyboard lifts the form without the
    // padding being counted twice.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            AppFormTopBar(
                title = "Edit class",
                subtitle = if (loaded && state.academicYear.isNotBlank()) {
                    "Academic year ${state.academicYear}"
                } else {
                    // A blank academic year, or any state that is not loaded, gives a null
                    // subtitle.
                    null
                },
                onBack = onBack,
            )
        },
        bottomBar = {
            if (loaded) {
                // The submit bar shows errorMessage, which is kept separate from loadError. A
                // failed save therefore keeps the form visible instead of switching to the Retry
                // view.
                AppFormSubmitBar(
                    label = "Save changes",
                    onClick = { onIntent(EditClassIntent.Submit) },
                    isSubmitting = state.isSubmitting,
                    loadingLabel = "Saving…",
                    submitError = state.errorMessage,
                )
            }
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .consumeWindowInsets(innerPadding)
                .imePadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Branch order matters. isLoading is tested first, so a reload shows the skeleton even
            // if an earlier loadError is still set.
            when {
                state.isLoading -> {
                    AppFormSkeleton(
                        labels = listOf("The class"),
                        modifier = Modifier.widthIn(max = 640.dp),
                    )
                }
                // Retry sends Load, which runs the fetch again through the view model.
                state.loadError != null -> {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AppBanner(message = state.loadError, type = AppBannerType.Error)
                        Spacer(Modifier.height(16.dp))
                        AppButton(
                            text = "Retry",
                            variant = AppButtonVariant.Secondary,
                            onClick = { onIntent(EditClassIntent.Load) },
                        )
                    }
                }
                else -> {
                    // The width is capped at 640dp and centred by the Box's TopCenter alignment,
                    // so on wide screens the form stays narrow and scrolls vertically.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 640.dp)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // allowNoTeacher is true here, so an edited class may be left without a
                        // class teacher. The year slot replaces the shared editable year field.
                        ClassFormFields(
                            name = state.name,
                            nameError = state.nameError,
                            onName = { onIntent(EditClassIntent.NameChanged(it)) },
                            section = state.section,
                            onSection = { onIntent(EditClassIntent.SectionChanged(it)) },
                            teachers = state.teachers,
                            teacherId = state.classTeacherId,
                            teacherError = state.classTeacherError,
                            onTeacher = { onIntent(EditClassIntent.TeacherChanged(it)) },
                            fee = state.monthlyFee,
                            feeError = state.monthlyFeeError,
                            onFee = { onIntent(EditClassIntent.MonthlyFeeChanged(it)) },
                            feeHint = "Applies to invoices generated from now on.",
                            allowNoTeacher = true,
                            year = {
                                // Shown read-only; edits are ignored.
                                AppTextField(
                                    value = state.academicYear,
                                    onValueChange = {},
                                    label = "Academic year",
                                    enabled = false,
                                )
                            },
                        )
                        // This gives room below the last field.
                        Spacer(Modifier.height(16.dp))
                    }
                }
            }
        }
    }
}

/**
 * Sample teacher rows, used only to fill the teacher list in previews.
 */
internal val previewTeachers = listOf(
    EmployeeSummary(1L, 1L, "EMP-1-00001", "Priya", "Sharma", "TEACHER", "ACTIVE", null, null, listOf("Math")),
    EmployeeSummary(2L, 2L, "EMP-1-00002", "Rahul", "Mehta", "TEACHER", "ACTIVE", null, null, emptyList()),
)

/**
 * The branch the preview shows depends on EditClassState's default values for isLoading and
 * loadError, because this state sets neither.
 */
@Preview(widthDp = 400, heightDp = 800)
@Composable
private fun EditClassPreview() {
    AppTheme(false) {
        EditClassContent(
            state = EditClassState(
                name = "Grade 1",
                section = "A",
                monthlyFee = "1500",
                teachers = previewTeachers,
            ),
            onIntent = {},
            onBack = {},
        )
    }
}
