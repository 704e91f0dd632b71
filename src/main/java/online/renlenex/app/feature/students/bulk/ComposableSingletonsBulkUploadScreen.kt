/*
 * Holds fixed Compose content for the bulk student upload screen as lambdas stored in an object,
 * so each lambda is created once and reused wherever it is passed. The LazyItemScope lambdas
 * render list items: a shimmer while the file is checked, plus headings and a hint for the rows
 * that need fixing or are left out. The plain lambdas give a shimmering placeholder layout, and a
 * preview that passes sample check state into BulkUploadContent with empty callbacks.
 */
package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.shimmer

// Composable lambdas without captures, shared by the bulk upload screen.
object ComposableSingletonsBulkUploadScreen {
    // Loading item shown while the file is being checked.
    internal val checkingItem: @ComposableTarget(applier = "androidx.compose.ui.UiComposable") @Composable (LazyItemScope.() -> Unit) = { CheckingShimmer() }

    /**
     * Item heading over the rows that need fixing; the 4 dp top padding spaces it from the item
     * above it in the list.
     */
    internal val needsFixingHeading: @ComposableTarget(applier = "androidx.compose.ui.UiComposable") @Composable (LazyItemScope.() -> Unit) = { AppCardHeading("Rows that need fixing", Modifier.padding(top = 4.dp)) }

    /**
     * Explanatory item in the theme's muted onSurfaceVariant colour and bodySmall style, so it
     * reads as secondary to the headings; its text tells the user that importing now skips these
     * rows.
     */
    internal val needsFixingHint: @ComposableTarget(applier = "androidx.compose.ui.UiComposable") @Composable (LazyItemScope.() -> Unit) = { Text(text = "Fix these in your file and choose it again, or import the rest now — these rows are left out.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }

    /**
     * Heading for the rows that will be left out, with the same 4 dp top padding as the
     * needs-fixing heading so both sections are spaced alike.
     */
    internal val leftOutHeading: @ComposableTarget(applier = "androidx.compose.ui.UiComposable") @Composable (LazyItemScope.() -> Unit) = { AppCardHeading("Rows left out", Modifier.padding(top = 4.dp)) }

    // Placeholder layout: two cards side by side above one wide card.
    internal val loadingPlaceholder: @ComposableTarget(applier = "androidx.compose.ui.UiComposable") @Composable (() -> Unit) = {
        Column(modifier = Modifier, verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start, content = {
            Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top, content = {
                Box(modifier = Modifier.weight(1f).height(112.dp).shimmer(shape = RoundedCornerShape(18.dp)))
                Box(modifier = Modifier.weight(1f).height(112.dp).shimmer(shape = RoundedCornerShape(18.dp)))
            })
            Box(modifier = Modifier.fillMaxWidth().height(180.dp).shimmer(shape = RoundedCornerShape(18.dp)))
        })
    }

    // Preview content with a sample check result and no-op callbacks.
    internal val checkResultPreview: @ComposableTarget(applier = "androidx.compose.ui.UiComposable") @Composable (() -> Unit) = {
        val state = sampleBulkCheckState()
        BulkUploadContent(state, {}, {})
    }
}
