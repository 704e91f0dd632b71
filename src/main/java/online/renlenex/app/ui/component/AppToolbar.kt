/*
 * Lays out a toolbar of filter controls and an optional action, choosing a single row or a stacked
 * column from the width this composable is given. AppToolbar passes the measured max width and the
 * font scale to effectiveWidth, compares the result with WIDE_CONTENT_MIN_WIDTH, and tells the
 * action which layout it landed in through its narrow flag. Filters wraps the caller's content in
 * a FlowRow with 10 dp gaps both ways. Two previews render the same content at 1000 dp and 390 dp
 * wide.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.WIDE_CONTENT_MIN_WIDTH
import online.renlenex.app.core.navigation.effectiveWidth
import online.renlenex.app.theme.AppTheme

/**
 * The workspace's filter + action bar that adapts to the pane's available width.
 *
 * Both the body font scale and the measured pane width feed the decision.
 * Wide → filters, then the action, in one row. Narrow → filters stacked above
 * the action; the filters' FlowRow wraps its own content to fit the pane.
 */
@Composable
fun AppToolbar(
    modifier: Modifier = Modifier,
    action: (@Composable (narrow: Boolean) -> Unit)? = null,
    content: @Composable FlowRowScope.() -> Unit,
) {
    // fillMaxWidth makes maxWidth the pane's full width, so the choice follows the incoming
    // constraints rather than the screen size.
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // The test is inclusive, so an effective width equal to WIDE_CONTENT_MIN_WIDTH counts as
        // wide.
        val wide = effectiveWidth(maxWidth, LocalDensity.current.fontScale) >= WIDE_CONTENT_MIN_WIDTH
        if (wide) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the action be measured first at its natural size, and the
                // filters take whatever width remains.
                Filters(Modifier.weight(1f), content)
                // When action is null the filters fill the row alone.
                action?.invoke(false)
            }
        } else {
            // spacedBy only adds a gap between children, so a null action leaves no trailing 10 dp
            // gap.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Filters(Modifier.fillMaxWidth(), content)
                // Passing true lets the action fill the column's width, as both previews do.
                action?.invoke(true)
            }
        }
    }
}

@Composable
private fun Filters(modifier: Modifier, content: @Composable FlowRowScope.() -> Unit) {
    // itemVerticalAlignment centers items of different heights within each wrapped line.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        itemVerticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Preview(widthDp = 1000, heightDp = 120)
@Composable
private fun AppToolbarWidePreview() {
    AppTheme(false) {
        // The action only fills the width when narrow is true; otherwise it keeps its natural
        // size.
        AppToolbar(
            action = { narrow ->
                Button(onClick = {}, modifier = if (narrow) Modifier.fillMaxWidth() else Modifier) {
                    Text("⊕ Add Record")
                }
            },
        ) {
            Button(onClick = {}) { Text("2026 ˅") }
            Button(
                onClick = {},
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary),
            ) { Text("April ˅") }
        }
    }
}

@Preview(widthDp = 390, heightDp = 200)
@Composable
private fun AppToolbarNarrowPreview() {
    AppTheme(false) {
        AppToolbar(
            action = { narrow ->
                Button(onClick = {}, modifier = if (narrow) Modifier.fillMaxWidth() else Modifier) {
                    Text("⊕ Add Record")
                }
            },
        ) {
            Button(onClick = {}) { Text("2026 ˅") }
            Button(
                onClick = {},
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary),
            ) { Text("April ˅") }
        }
    }
}
