/*
 * Supplies composable lambdas that render homework UI pieces against fixed sample data, each
 * inside a Box tinted with a theme colour so it appears as it would in the app. Screen lambdas
 * pass a HomeworkState to HomeworkContent, the sheet lambda builds a HomeworkDraft for
 * HomeworkSheetBody, and every onIntent handler is an empty lambda, so no interaction changes what
 * is shown.
 */
package online.renlenex.app.feature.homework

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import online.renlenex.app.domain.model.HomeworkOptions

/**
 * Chevron icons whose strings "Earlier" and "Later" serve as content descriptions for
 * accessibility services.
 */
internal val earlierIcon: @Composable () -> Unit =
    { Icon(Icons.Outlined.ChevronLeft, "Earlier") }

internal val laterIcon: @Composable () -> Unit =
    { Icon(Icons.Outlined.ChevronRight, "Later") }

internal val homeworkScreenBackground: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        HomeworkContent(HomeworkSamples.state, onIntent = {})
    }
}

/**
 * Renders the same sample content as homeworkScreenBackground, written as a single expression.
 */
internal val homeworkScreenBackgroundAlt: @Composable () -> Unit =
    { Box(Modifier.background(MaterialTheme.colorScheme.background)) { HomeworkContent(HomeworkSamples.state, onIntent = {}) } }

internal val homeworkScreenBackgroundAltTwo: @Composable () -> Unit =
    { Box(Modifier.background(MaterialTheme.colorScheme.background)) { HomeworkContent(HomeworkSamples.state, onIntent = {}) } }

internal val homeworkScreenBackgroundAltThree: @Composable () -> Unit =
    { Box(Modifier.background(MaterialTheme.colorScheme.background)) { HomeworkContent(HomeworkSamples.state, onIntent = {}) } }

internal val homeworkSheetSurface: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.surface)) {
        // The draft's assignedOn is the string form of the same sample today that is passed
        // alongside.
        HomeworkSheetBody(
            draft = HomeworkDraft(
                classIds = setOf(1L),
                subjectId = 10L,
                body = "Ex 4.2, Q1–10.",
                due = DueChoice.TOMORROW,
                assignedOn = HomeworkSamples.today.toString(),
            ),
            options = HomeworkSamples.options,
            today = HomeworkSamples.today,
            onIntent = {},
        )
    }
}

/**
 * Builds its own HomeworkState rather than using HomeworkSamples: the positional first argument is
 * false and options set only today, so other fields keep their defaults.
 */
internal val homeworkScreenWithState: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        HomeworkContent(
            state = HomeworkState(
                false,
                options = HomeworkOptions(
                    today = "2026-10-04",
                ),
            ),
            onIntent = {},
        )
    }
}
