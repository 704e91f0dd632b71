package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.dismissKeyboardOnTap

// Top bar, scrollable body (loading, error, wide and step views) and bottom bar.
@Composable
fun CreateExamContent(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
    wide: Boolean,
    onBack: () -> Unit,
    onGradeScales: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .dismissKeyboardOnTap(),
    ) {
        val title = if (state.adding) "Add classes" else "New exam"
        // Wide layouts show both steps at once, so a step counter would be wrong and no subtitle
        // is shown.
        val subtitle = when {
            wide -> null
            state.adding -> "${state.name} · Step ${state.step} of 2"
            state.step == 1 -> "Step 1 of 2"
            else -> "${state.name.ifBlank { "Exam" }} · Step 2 of 2"
        }
        AppPageTopBar(
            title = title,
            onBack = onBack,
            subtitle = subtitle,
            breadcrumb = if (state.adding && wide) "Exams › ${state.name}" else "Exams",
        )

        // Weight 1 makes only this body scroll and keeps the bottom bar pinned beneath it.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(bottom = 24.dp),
        ) {
            Column(
                Modifier
                    .widthIn(max = 1256.dp)
                    .padding(horizontal = if (wide) 28.dp else 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                if (state.loading) {
                    // The skeleton blocks match the sections each mode shows.
                    AppFormSkeleton(
                        blocks = if (state.adding) listOf("Classes", "Subjects and marks")
                        else listOf("Exam", "Classes", "Counts toward final result"),
                    )
                } else if (state.classes.isEmpty() && state.error != null) {
                    // Couldn't load classes at all — show the error with a retry.
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        AppBanner(message = state.error, type = AppBannerType.Error)
                        AppButton(label = "Retry", onClick = { onIntent(CreateExamIntent.Retry) })
                    }
                } else if (wide) {
                    // Step two gets the larger share of the row, about 55% of the width at a 1 :
                    // 1.2 weight ratio.
                    Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                        Column(
                            Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            StepOne(state, onIntent, onGradeScales)
                        }
                        Column(
                            Modifier.weight(1.2f),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                        ) { StepTwo(state, onIntent) }
                    }
                } else if (state.step == 1) StepOne(state, onIntent, onGradeScales)
                else StepTwo(state, onIntent)
            }
        }

        // The bottom bar is hidden while loading and whenever no classes are loaded, including the
        // full-screen error state, so its actions never run without classes.
        if (!state.loading && state.classes.isNotEmpty()) BottomBar(state, onIntent, wide)
    }
}
