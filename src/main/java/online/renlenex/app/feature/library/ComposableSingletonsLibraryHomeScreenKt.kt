/*
 * Holds reusable composable lambdas: two button labels drawn inside a row scope, and samples that
 * show the library home content, the return form and the issue form on themed backgrounds. Each
 * sample uses fixed LibrarySamples data and empty callbacks, so nothing shown here changes state.
 */
package online.renlenex.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared composable lambdas used by the library home screen and its sample content. */
object ComposableSingletonsLibraryHomeScreenKt
{

    // The RowScope receiver means this can only run inside a row-based slot, such as a Material
    // button's content.
    internal val changeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Change")
    }

    internal val renewButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Renew")
    }

    internal val homeContentSample: @Composable () -> Unit = {
        Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
            // The three empty lambdas drop every callback, so taps in this sample do nothing.
            LibraryHomeContent(LibrarySamples.homeState, {}, {}, {})
        }
    }

    // Shows the same state as homeContentSample; only the lambda instance differs.
    internal val homeContentSampleSecondary: @Composable () -> Unit = {
        Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
            LibraryHomeContent(LibrarySamples.homeState, {}, {}, {})
        }
    }

    internal val returnFormSample: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The draft pairs the late sample loan with the fixed text value "180.00".
            ReturnForm(CloseDraft(LibrarySamples.lateLoan, "180.00"), {})
        }
    }

    internal val issueFormSample: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The empty callback drops any update the form emits, so the shown draft never
            // changes.
            IssueForm(LibrarySamples.issueDraft, {})
        }
    }
}
