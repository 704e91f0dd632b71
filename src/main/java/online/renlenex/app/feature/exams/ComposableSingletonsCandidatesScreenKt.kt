/*
 * Holds fixed composable lambdas as fields of one object: four label or title lambdas, plus three
 * previews that each pass a separate content lambda to Surface.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Composable lambdas shared by the candidates screen and its previews.
object ComposableSingletonsCandidatesScreenKt {
    /**
     * The RowScope receiver fits this lambda to a row-laid content slot; its text matches
     * addCandidateTitle.
     */
    internal val addCandidateButtonContent: @Composable RowScope.() -> Unit = {
        Text("Add a candidate")
    }

    internal val addButtonContent: @Composable RowScope.() -> Unit = {
        Text("Add")
    }

    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * Without a receiver, unlike the three labels, this fits a plain composable slot.
     */
    internal val addCandidateTitle: @Composable () -> Unit = {
        Text("Add a candidate")
    }

    // Preview bodies ignore every intent.
    internal val firstPreviewContent: @Composable () -> Unit = {
        CandidatesBody(previewCandidates(), remember { { _: CandidatesIntent -> } })
    }

    internal val firstPreview: @Composable () -> Unit = {
        Surface(content = firstPreviewContent)
    }

    /**
     * Same body as firstPreviewContent; remember keeps one no-op handler across recompositions.
     */
    internal val secondPreviewContent: @Composable () -> Unit = {
        CandidatesBody(previewCandidates(), remember { { _: CandidatesIntent -> } })
    }

    internal val secondPreview: @Composable () -> Unit = {
        Surface(content = secondPreviewContent)
    }

    /**
     * Differs from the other previews only in the two false arguments given to previewCandidates.
     */
    internal val thirdPreviewContent: @Composable () -> Unit = {
        CandidatesBody(previewCandidates(false, false), remember { { _: CandidatesIntent -> } })
    }

    internal val thirdPreview: @Composable () -> Unit = {
        Surface(content = thirdPreviewContent)
    }
}
