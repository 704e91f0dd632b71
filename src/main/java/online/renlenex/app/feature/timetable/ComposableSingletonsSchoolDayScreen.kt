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

/**
 * Every lambda here captures no state, so one shared instance of each is reused on every
 * recomposition instead of a new lambda being allocated.
 */
internal object ComposableSingletonsSchoolDayScreenKt {
    /**
     * RowScope receivers mark content that is laid out inside a row slot, such as a button's
     * label.
     */
    internal val `lambda$-330115486`: @Composable RowScope.() -> Unit = { Text("Create") }
    internal val `lambda$197278564`: @Composable RowScope.() -> Unit = { Text("Cancel") }
    internal val `lambda$-860832429`: @Composable () -> Unit = { Text("Add a school day") }
    internal val `lambda$695228683`: @Composable RowScope.() -> Unit = { Text("Close the day") }
    internal val `lambda$714769805`: @Composable RowScope.() -> Unit = { Text("Keep periods") }
    internal val `lambda$864372458`: @Composable RowScope.() -> Unit = { Text("Leave") }
    internal val `lambda$883913580`: @Composable RowScope.() -> Unit = { Text("Keep editing") }
    internal val `lambda$1946498459`: @Composable () -> Unit = { Text("Leave without saving?") }
    internal val `lambda$1956269020`: @Composable () -> Unit = {
        Text("The school day has been changed and not saved.")
    }
    /**
     * maxLines = 1 keeps the label on a single line.
     */
    internal val `lambda$-879866414`: @Composable () -> Unit = {
        Text(
            "Break",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
    /**
     * The icon has no visible text, so contentDescription is what screen readers announce.
     */
    internal val `lambda$1417183047`: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.MoreVert,
            contentDescription = "More for this day",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    internal val `lambda$18937648`: @Composable () -> Unit = { Text("Build the day again\u2026") }
    internal val `lambda$848947787`: @Composable () -> Unit = { Text("Copy to all days") }
    internal val `lambda$779915650`: @Composable () -> Unit = { Text("Close this day") }
    internal val `lambda$858044172`: @Composable () -> Unit = { Text("Move up") }
    internal val `lambda$-1317872149`: @Composable () -> Unit = { Text("Move down") }
    internal val `lambda$801178826`: @Composable () -> Unit = { Text("Remove") }
    /**
     * Kept apart from the other "Cancel" lambda because each call site gets its own instance.
     */
    internal val `lambda$504508425`: @Composable RowScope.() -> Unit = { Text("Cancel") }

    // Preview bodies: sample state with no-op callbacks
    internal val `lambda$1834227023`: @Composable () -> Unit = {
        SchoolDayContent(sampleSchoolDayState(), {}, {}, remember { SnackbarHostState() })
    }
    /**
     * remember keeps the same SnackbarHostState across recompositions of the preview.
     */
    internal val `lambda$888568029`: @Composable () -> Unit = {
        SchoolDayContent(sampleSchoolDayState(), {}, {}, remember { SnackbarHostState() })
    }
    /**
     * This preview differs from the others only in passing true to sampleSchoolDayState.
     */
    internal val `lambda$-1152129471`: @Composable () -> Unit = {
        SchoolDayContent(sampleSchoolDayState(true), {}, {}, remember { SnackbarHostState() })
    }
    internal val `lambda$-1768017638`: @Composable () -> Unit = {
        SchoolDayContent(sampleSchoolDayState(), {}, {}, remember { SnackbarHostState() })
    }
}
