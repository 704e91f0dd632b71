@file:Suppress(
    "ktlint:standard:backing-property-naming",
    "ktlint:standard:class-naming",
    "ktlint:standard:function-naming",
    "ktlint:standard:function-signature",
    "ktlint:standard:mutable-var-explicit-type-reference",
    "ktlint:standard:property-naming",
    "ktlint:standard:wrapping",
    "RedundantVisibilityModifier",
    "RemoveRedundantBackticks",
    "SpellCheckingInspection",
    "UnnecessaryOptInAnnotation",
    "unused",
)

package online.renlenex.app.feature.exams

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Shared composable lambdas: each pair renders SubjectsByClassContent with a sample state inside a Surface.
object ComposableSingletonsSubjectsByClassScreenKt {
    internal val samplePreviewContent: @Composable (() -> Unit) = @Composable {
        val state = previewSubjectsByClass()
        // remember keeps one no-op callback instance across recompositions, so
        // SubjectsByClassContent receives the same onBack on every pass.
        val onBack = remember { {} }
        // Every intent is discarded, so interactions render but never change the sample state.
        val onIntent = remember { { _: SubjectsByClassIntent -> } }
        SubjectsByClassContent(state, onBack, onIntent)
    }

    internal val samplePreview: @Composable (() -> Unit) = @Composable {
        // Surface supplies Material surface and content colours around the content lambda.
        Surface(content = samplePreviewContent)
    }

    /**
     * Same body as samplePreviewContent but a separate instance, so each wrapper has its own content.
     */
    internal val secondSamplePreviewContent: @Composable (() -> Unit) = @Composable {
        val state = previewSubjectsByClass()
        val onBack = remember { {} }
        val onIntent = remember { { _: SubjectsByClassIntent -> } }
        SubjectsByClassContent(state, onBack, onIntent)
    }

    internal val secondSamplePreview: @Composable (() -> Unit) = @Composable {
        Surface(content = secondSamplePreviewContent)
    }

    internal val expandedPreviewContent: @Composable (() -> Unit) = @Composable {
        // Same sample state as the default except class 9 is expanded.
        val state = previewSubjectsByClass(expanded = 9L)
        val onBack = remember { {} }
        val onIntent = remember { { _: SubjectsByClassIntent -> } }
        SubjectsByClassContent(state, onBack, onIntent)
    }

    internal val expandedPreview: @Composable (() -> Unit) = @Composable {
        Surface(content = expandedPreviewContent)
    }

    internal val emptyPreviewContent: @Composable (() -> Unit) = @Composable {
        // The mapping and the classes are emptied together so the two stay consistent for the empty
        // case.
        val state = previewSubjectsByClass().copy(selected = emptyMap(), classes = emptyList())
        val onBack = remember { {} }
        val onIntent = remember { { _: SubjectsByClassIntent -> } }
        SubjectsByClassContent(state, onBack, onIntent)
    }

    internal val emptyPreview: @Composable (() -> Unit) = @Composable {
        Surface(content = emptyPreviewContent)
    }
}
