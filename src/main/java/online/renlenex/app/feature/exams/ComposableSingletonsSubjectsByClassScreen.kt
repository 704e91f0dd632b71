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
    internal val `lambda$_190215170`: @Composable (() -> Unit) = @Composable {
        val state = previewSubjectsByClass()
        // remember keeps one no-op callback instance across recompositions, so
        // SubjectsByClassContent receives the same onBack on every pass.
        val onBack = remember { {} }
        // Every intent is discarded, so interactions render but never change the sample state.
        val onIntent = remember { { _: SubjectsByClassIntent -> } }
        SubjectsByClassContent(state, onBack, onIntent)
    }

    internal val `lambda$_707479687`: @Composable (() -> Unit) = @Composable {
        // Surface supplies Material surface and content colours around the content lambda.
        Surface(content = `lambda$_190215170`)
    }

    /**
     * Same body as lambda$_190215170 but a separate instance, so each wrapper has its own content.
     */
    internal val `lambda$1039584168`: @Composable (() -> Unit) = @Composable {
        val state = previewSubjectsByClass()
        val onBack = remember { {} }
        val onIntent = remember { { _: SubjectsByClassIntent -> } }
        SubjectsByClassContent(state, onBack, onIntent)
    }

    internal val `lambda$_161889885`: @Composable (() -> Unit) = @Composable {
        Surface(content = `lambda$1039584168`)
    }

    internal val `lambda$589736393`: @Composable (() -> Unit) = @Composable {
        // Same sample state as the default except class 9 is expanded.
        val state = previewSubjectsByClass(expanded = 9L)
        val onBack = remember { {} }
        val onIntent = remember { { _: SubjectsByClassIntent -> } }
        SubjectsByClassContent(state, onBack, onIntent)
    }

    internal val `lambda$1714741892`: @Composable (() -> Unit) = @Composable {
        Surface(content = `lambda$589736393`)
    }

    internal val `lambda$_442278381`: @Composable (() -> Unit) = @Composable {
        // The mapping and the classes are emptied together so the two stay consistent for the empty
        // case.
        val state = previewSubjectsByClass().copy(selected = emptyMap(), classes = emptyList())
        val onBack = remember { {} }
        val onIntent = remember { { _: SubjectsByClassIntent -> } }
        SubjectsByClassContent(state, onBack, onIntent)
    }

    internal val `lambda$702390776`: @Composable (() -> Unit) = @Composable {
        Surface(content = `lambda$_442278381`)
    }
}
