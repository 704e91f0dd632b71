package online.renlenex.app.feature.classes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppShimmerText

/**
 * Holds composable lambdas used by the class list screen.
 */
object ComposableSingletons {
    /**
     * Kept as one stored lambda so shimmerItem can hand it to AppShimmerHost. The text is a fixed
     * sample string, not loaded data.
     */
    val subtitle = @Composable {
        AppShimmerText(
            sample = "34 classes · 2026-27",
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(bottom = 10.dp),
        )
    }

    /** Loading item: shimmer subtitle and skeleton rows. */
    val shimmerItem: @Composable LazyItemScope.() -> Unit = {
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            AppShimmerHost(subtitle)
            // Seven skeleton rows follow the subtitle, sharing the column's 16dp horizontal
            // padding.
            AppRowsShimmer(7, false)
        }
    }

    /** One static card skeleton. */
    val classCardSkeletonItem: @Composable (Int) -> Unit = { ClassCardSkeleton() }

    /** Sample class list with no-op callbacks. */
    val classListPreview: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            ClassListContent(sampleClassListState(), false, {}, {}, {}, isPreview = true)
        }
    }

    /** Sample class list with the flag set and the optional callback supplied. */
    val classListPreviewWithAction: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            // Only this preview passes true and a fourth callback; the other previews leave that
            // optional callback at its default.
            ClassListContent(sampleClassListState(), true, {}, {}, {}, {}, isPreview = true)
        }
    }

    /** Sample class list with no-op callbacks. */
    val classListPreviewAlt: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            // These are the same arguments as classListPreview, so both previews render the same
            // sample state.
            ClassListContent(sampleClassListState(), false, {}, {}, {}, isPreview = true)
        }
    }
}
