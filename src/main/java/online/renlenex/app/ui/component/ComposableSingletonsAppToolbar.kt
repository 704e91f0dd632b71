/*
 * Holds fixed composable lambdas that build two previews of AppToolbar, each drawn in a Column on
 * the theme background with 16dp padding. Each preview passes AppToolbar an action lambda that
 * takes a Boolean and a FlowRowScope content lambda. The first content shows a segmented control
 * plus a filter caption; the second shows only the caption.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsAppToolbar {
    /**
     * The one Boolean sets both enabled and fullWidth, so false gives a disabled button that is
     * not full width; onClick does nothing.
     */
    @JvmField
    val newExamAction: @Composable (Boolean) -> Unit = {
        AppButton(
            text = "＋ New exam",
            onClick = { },
            enabled = it,
            fullWidth = it
        )
    }

    /**
     * Selection is fixed to "exams" and onSelect ignores taps, so the control never changes state;
     * its width is capped at 240dp.
     */
    @JvmField
    val segmentsAndFilterContent: @Composable FlowRowScope.() -> Unit = {
        AppSegmentedControl(
            options = listOf(
                "Exams" to "exams",
                "Setup" to "setup"
            ),
            selected = "exams",
            onSelect = { },
            modifier = Modifier.widthIn(max = 240.dp)
        )
        Text(
            text = "All · Marking · Published",
            style = MaterialTheme.typography.bodySmall
        )
    }

    @JvmField
    val toolbarPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The button's enabled state is whatever Boolean AppToolbar passes to action.
            AppToolbar(
                action = newExamAction,
                content = segmentsAndFilterContent
            )
        }
    }

    /**
     * Builds the same button as newExamAction, as its own field, used only by
     * filterOnlyToolbarPreview.
     */
    @JvmField
    val secondNewExamAction: @Composable (Boolean) -> Unit = {
        AppButton(
            text = "＋ New exam",
            onClick = { },
            enabled = it,
            fullWidth = it
        )
    }

    /**
     * Shows only the caption, with no segmented control.
     */
    @JvmField
    val filterTextContent: @Composable FlowRowScope.() -> Unit = {
        Text(
            text = "All · Marking · Published",
            style = MaterialTheme.typography.bodySmall
        )
    }

    @JvmField
    val filterOnlyToolbarPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Uses the same layout as toolbarPreview; only the content lambda differs.
            AppToolbar(
                action = secondNewExamAction,
                content = filterTextContent
            )
        }
    }
}
