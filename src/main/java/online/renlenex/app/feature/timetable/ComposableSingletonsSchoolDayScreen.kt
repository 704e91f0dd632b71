/*
 * Holds the screen's fixed composable lambdas as single shared values: button labels, dialog
 * titles and messages, a break label, a menu icon, menu item texts and preview bodies. Callers
 * pass these values into composable slots instead of writing a new lambda at each call site. The
 * lambdas take no parameters and read only the theme, so one instance can serve every use.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSchoolDayScreenKt {
    /**
     * The RowScope receiver lets this lambda fill slots that lay their content out in a row, such
     * as Material 3 button content.
     */
    internal val createText: @Composable RowScope.() -> Unit = { Text("Create") }
    internal val cancelText: @Composable RowScope.() -> Unit = { Text("Cancel") }
    /**
     * This has no receiver, so it fits plain slots such as a dialog's title or text.
     */
    internal val addSchoolDayTitle: @Composable () -> Unit = { Text("Add a school day") }
    internal val closeTheDayText: @Composable RowScope.() -> Unit = { Text("Close the day") }
    internal val keepPeriodsText: @Composable RowScope.() -> Unit = { Text("Keep periods") }
    internal val leaveText: @Composable RowScope.() -> Unit = { Text("Leave") }
    internal val keepEditingText: @Composable RowScope.() -> Unit = { Text("Keep editing") }
    internal val leaveWithoutSavingTitle: @Composable () -> Unit = { Text("Leave without saving?") }
    internal val unsavedChangesText: @Composable () -> Unit = {
        Text("The school day has been changed and not saved.")
    }
    /**
     * The label is one line in the small label style, so a narrow slot truncates it instead of
     * wrapping it to two lines.
     */
    internal val breakLabel: @Composable () -> Unit = {
        Text(
            "Break",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
    /**
     * Screen readers announce the content description, since the icon has no visible text.
     */
    internal val dayMenuIcon: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.MoreVert,
            contentDescription = "More for this day",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    internal val buildDayAgainText: @Composable () -> Unit = { Text("Build the day again\u2026") }
    internal val copyToAllDaysText: @Composable () -> Unit = { Text("Copy to all days") }
    internal val closeThisDayText: @Composable () -> Unit = { Text("Close this day") }
    internal val moveUpText: @Composable () -> Unit = { Text("Move up") }
    internal val moveDownText: @Composable () -> Unit = { Text("Move down") }
    internal val removeText: @Composable () -> Unit = { Text("Remove") }
    /**
     * This is a separate instance with the same text as cancelText.
     */
    internal val cancelText2: @Composable RowScope.() -> Unit = { Text("Cancel") }

    // Preview bodies: sample state with no-op callbacks
    internal val dayPreview: @Composable () -> Unit = {
        SchoolDayContent(sampleSchoolDayState(), {}, {}, remember { SnackbarHostState() })
    }
    /**
     * Same body as dayPreview; remember keeps one SnackbarHostState across recompositions.
     */
    internal val dayPreview2: @Composable () -> Unit = {
        SchoolDayContent(sampleSchoolDayState(), {}, {}, remember { SnackbarHostState() })
    }
    /**
     * Unlike the other previews, this one passes true to sampleSchoolDayState.
     */
    internal val unsavedDayPreview: @Composable () -> Unit = {
        SchoolDayContent(sampleSchoolDayState(true), {}, {}, remember { SnackbarHostState() })
    }
    internal val dayPreview3: @Composable () -> Unit = {
        SchoolDayContent(sampleSchoolDayState(), {}, {}, remember { SnackbarHostState() })
    }
}
