/*
 * Holds composable lambdas that either render CreateExamContent with sample state for previews or
 * emit fixed text labels. Each preview wraps the content in a Box painted with the theme
 * background, passes no-op callbacks, and varies only the sample (previewAdd or previewCreate),
 * the step and the wide flag. The button labels take a RowScope receiver, while the other labels
 * are plain composables.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The Box paints the theme background behind the content so the preview shows the app's surface
 * colour. The empty callbacks mean intents, back and grade-scale actions do nothing here.
 */
internal val addExamWidePreview: @Composable () -> Unit = {
    Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        CreateExamContent(
                state = previewAdd,
                onIntent = { },
                wide = true,
                onBack = { },
                onGradeScales = { })
    }
}

/**
 * This is the narrow counterpart of addExamWidePreview, with the same previewAdd state and wide =
 * false.
 */
internal val addExamNarrowPreview: @Composable () -> Unit = {
    Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        CreateExamContent(
                state = previewAdd,
                onIntent = { },
                wide = false,
                onBack = { },
                onGradeScales = { })
    }
}

internal val addExamStepTwoPreview: @Composable () -> Unit = {
    Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        // It copies previewAdd with step = 2 so the form's second step renders, and copy leaves
        // every other field of the sample unchanged.
        CreateExamContent(
                state = previewAdd.copy(step = 2),
                onIntent = { },
                wide = false,
                onBack = { },
                onGradeScales = { })
    }
}

internal val differentMarksText: @Composable () -> Unit = {
    Text(
            text = "Different marks for a class")
}

/**
 * Uses previewCreate with wide = true, so the same sample shows in the wide layout here and in
 * the narrow one below.
 */
internal val createExamWidePreview: @Composable () -> Unit = {
    Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        CreateExamContent(
                state = previewCreate,
                onIntent = { },
                wide = true,
                onBack = { },
                onGradeScales = { })
    }
}

/**
 * The RowScope receiver matches the content slot type that Material3 buttons take, unlike plain
 * labels such as differentMarksText.
 */
internal val createExamCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
            text = "Cancel")
}

internal val createExamAddButtonText: @Composable RowScope.() -> Unit = {
    Text(
            text = "Add")
}

internal val addDifferentMarksButtonText: @Composable RowScope.() -> Unit = {
    Text(
            text = "+ Different marks for a class")
}

internal val percentText: @Composable () -> Unit = {
    Text(
            text = "%")
}

/**
 * This is the step-two counterpart for the create sample, shown only in the narrow layout.
 */
internal val createExamStepTwoPreview: @Composable () -> Unit = {
    Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        CreateExamContent(
                state = previewCreate.copy(step = 2),
                onIntent = { },
                wide = false,
                onBack = { },
                onGradeScales = { })
    }
}

internal val createExamNarrowPreview: @Composable () -> Unit = {
    Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        CreateExamContent(
                state = previewCreate,
                onIntent = { },
                wide = false,
                onBack = { },
                onGradeScales = { })
    }
}
