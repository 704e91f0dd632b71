/*
 * Holds fixed composable lambdas as object fields, so each is created once when the object
 * initializes and the same instance is reused wherever it is passed. The loading item hands two
 * shimmer placeholder blocks to AppShimmerHost. The empty item shows a notice panel, and two
 * RowScope lambdas supply button labels. The remaining fields render DuplicateGuardiansContent
 * from sample state with no-op callbacks for previews.
 */
package online.renlenex.app.feature.students.duplicates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.shimmer

// Composable lambdas shared by the duplicate guardians screen and its previews.
object ComposableSingletonsDuplicateGuardiansScreen {
    /**
     * Two full-width placeholders, 76dp and 260dp tall, both given an 18dp rounded shape for the
     * shimmer modifier, with a 12dp spacer between them.
     */
    internal val shimmerBlocks: @Composable () -> Unit = @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(76.dp)
                .shimmer(RoundedCornerShape(18.dp))
        )
        Spacer(modifier = Modifier.height(12.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(260.dp)
                .shimmer(RoundedCornerShape(18.dp))
        )
    }

    /**
     * Typed with a LazyItemScope receiver so it can be passed directly as a lazy list item.
     * shimmerBlocks is given to AppShimmerHost as its content instead of being called here.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = @Composable {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            AppShimmerHost(shimmerBlocks)
        }
    }

    /**
     * Also a LazyItemScope lambda, so the empty notice can fill a lazy list item slot like the
     * loading item.
     */
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = @Composable {
        AppNoticePanel(
            title = "No duplicates found",
            body = "Every parent is on a single record.",
            icon = Icons.Outlined.VerifiedUser
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so these labels can be
     * passed straight in as button content.
     */
    internal val mergeButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Merge")
    }

    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Cancel")
    }

    /**
     * The Box paints the theme background behind the content, and both callbacks are no-ops
     * because the preview takes no actions.
     */
    internal val previewSample: @Composable () -> Unit = @Composable {
        Box(modifier = Modifier.background(color = MaterialTheme.colorScheme.background)) {
            DuplicateGuardiansContent(sampleDuplicatesState, {}, {})
        }
    }

    internal val previewSampleSecond: @Composable () -> Unit = @Composable {
        Box(modifier = Modifier.background(color = MaterialTheme.colorScheme.background)) {
            DuplicateGuardiansContent(sampleDuplicatesState, {}, {})
        }
    }

    internal val previewSearchMatch: @Composable () -> Unit = @Composable {
        Box(modifier = Modifier.background(color = MaterialTheme.colorScheme.background)) {
            // copy changes only the query and keeps the rest of the sample state.
            DuplicateGuardiansContent(sampleDuplicatesState.copy(query = "ojas"), {}, {})
        }
    }

    internal val previewSearchNoMatch: @Composable () -> Unit = @Composable {
        Box(modifier = Modifier.background(color = MaterialTheme.colorScheme.background)) {
            DuplicateGuardiansContent(sampleDuplicatesState.copy(query = "zzz"), {}, {})
        }
    }

    internal val previewEmpty: @Composable () -> Unit = @Composable {
        Box(modifier = Modifier.background(color = MaterialTheme.colorScheme.background)) {
            // Builds a new state from a single positional argument instead of copying
            // sampleDuplicatesState.
            DuplicateGuardiansContent(DuplicateGuardiansState(false), {}, {})
        }
    }

    /**
     * Unlike the other previews, this one has no background Box. The nested copy calls set only
     * hasLogin and hasDevice on highPair's loser and put that pair in confirming.
     */
    internal val previewMergeConfirm: @Composable () -> Unit = @Composable {
        DuplicateGuardiansContent(
            sampleDuplicatesState.copy(
                confirming = highPair.copy(loser = highPair.loser.copy(hasLogin = true, hasDevice = true))
            ),
            {},
            {}
        )
    }

    internal val previewSampleThird: @Composable () -> Unit = @Composable {
        Box(modifier = Modifier.background(color = MaterialTheme.colorScheme.background)) {
            DuplicateGuardiansContent(sampleDuplicatesState, {}, {})
        }
    }
}
