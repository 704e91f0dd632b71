/*
 * Holds composable lambdas as fields of one object, so each is built once and the same instance is
 * reused wherever it is referenced. One fills a lazy list item slot with a loading shimmer; the
 * others render homework UI with fixed sample data and no-op callbacks.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import online.renlenex.app.domain.model.ChildHomework
import online.renlenex.app.ui.component.AppRowsShimmer

/**
 * Cached composable lambdas for the ParentHomework loading row and previews.
 */
internal object ComposableSingletonsParentHomeworkKt {
    /**
     * The LazyItemScope receiver is ignored, which lets this lambda be passed directly as a lazy
     * list item body.
     */
    val shimmerItem = androidx.compose.runtime.internal.composableLambdaInstance(
        -1897363783, false
    ) @Composable { _: LazyItemScope -> AppRowsShimmer(4, false) }

    val homeworkCardPreview = androidx.compose.runtime.internal.composableLambdaInstance(
        -1232305589, false
    ) @Composable {
        // Background is applied before padding, so the 16 dp inset is also painted in the theme
        // background colour.
        Box(Modifier.background(MaterialTheme.colorScheme.background).padding(16.dp)) {
            // The empty lambda means any callback the card fires does nothing.
            ParentHomeworkCard(
                sampleHomework,
                {},
            )
        }
    }

    val homeworkContentPreview = androidx.compose.runtime.internal.composableLambdaInstance(
        1570059439, false
    ) @Composable {

        ParentHomeworkContent(
            sampleHomework,
            "Sample Child",
            {},
        )
    }

    /**
     * Same body as homeworkContentPreview; only its key differs.
     */
    val homeworkContentPreview2 = androidx.compose.runtime.internal.composableLambdaInstance(
        833613913, false
    ) @Composable {

        ParentHomeworkContent(
            sampleHomework,
            "Sample Child",
            {},
        )
    }

    /**
     * Same body as homeworkContentPreview; only its key differs.
     */
    val homeworkContentPreview3 = androidx.compose.runtime.internal.composableLambdaInstance(
        -1115990654, false
    ) @Composable {

        ParentHomeworkContent(
            sampleHomework,
            "Sample Child",
            {},
        )
    }
}
