package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AlertDialogV2

@Composable
fun CreateExamScreen(
    onBack: () -> Unit,
    onCreated: (Long) -> Unit,
    onGradeScales: () -> Unit,
    addToExamId: Long? = null,
    viewModel: CreateExamViewModel = appViewModel(),
) {
    val state by viewModel.state.collectAsState()

    BoxWithConstraints {
        // Widths of 840dp and up count as wide. A 390dp width is narrow and gets the step-aware
        // back handling below.
        val wide = maxWidth >= 840.dp

        CreateExamContent(
            state = state,
            onIntent = viewModel::onIntent,
            wide = wide,
            // On narrow layouts the back action first returns from step 2 to step 1.
            onBack = {
                if (!wide && state.step == 2) viewModel.onIntent(CreateExamIntent.BackStep)
                else onBack()
            },
            onGradeScales = onGradeScales,
        )
    }
}

/* --------------------------------------------------------------- override */

@Composable
private fun OverrideDialog(
    state: CreateExamState,
    onIntent: (CreateExamIntent) -> Unit,
) {
    // Classes that already have an override are left out, so the dialog never offers one of them
    // again.
    val free = state.selectedClasses.filterNot { state.overrides.containsKey(it.id) }
    val max = state.overrideMax.toDoubleOrNull()
    val pass = state.overridePass.toDoubleOrNull()
    // Confirm is enabled only when a class is picked, the max parses to a number above zero and
    // the pass mark parses to one not above it. Blank or non-numeric text parses to null and
    // fails, so max "100" with pass "40" is valid but pass "120" is not.
    val valid = state.overrideClassId != null &&
        max != null && max > 0 &&
        pass != null && pass <= max
    // Keyed on onIntent so the same dismiss lambda is reused across recompositions until the
    // handler changes.
    val dismiss = remember(onIntent) { { onIntent(CreateExamIntent.OverrideDismissed) } }

    AlertDialogV2(
        onDismissRequest = dismiss,
        confirmButton = {
            overrideConfirmContent(onIntent, valid)
        },
        dismissButton = {
            overrideDismissContent(onIntent)
        },
        title = {
            overrideTitleContent()
        },
        text = {
            overrideTextContent(free, onIntent, state)
        },
    )
}

/* ---------------------------------------------------------------- preview */

@Preview(widthDp = 390, heightDp = 1500)
@Composable
fun CreateExamStepOnePreview() {
    AppTheme(false) {
        stepOnePreviewContent()
    }
}

@Preview(widthDp = 390, heightDp = 1200)
@Composable
fun CreateExamStepTwoPreview() {
    AppTheme(false) {
        stepTwoPreviewContent()
    }
}

@Preview(widthDp = 390, heightDp = 900)
@Composable
fun AddClassesStepOnePreview() {
    AppTheme(false) {
        addClassesStepOnePreviewContent()
    }
}

@Preview(widthDp = 390, heightDp = 1100)
@Composable
fun AddClassesStepTwoPreview() {
    AppTheme(false) {
        addClassesStepTwoPreviewContent()
    }
}

@Preview(widthDp = 1280, heightDp = 900)
@Composable
fun AddClassesWidePreview() {
    AppTheme(true) {
        addClassesWidePreviewContent()
    }
}

@Preview(widthDp = 1280, heightDp = 1100)
@Composable
fun CreateExamWidePreview() {
    AppTheme(true) {
        createExamWidePreviewContent()
    }
}
