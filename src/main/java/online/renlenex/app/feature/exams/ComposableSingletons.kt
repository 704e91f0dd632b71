/*
 * Holds stored composable lambdas that draw SchemeEditorBody from previewEditor state with a no-op
 * onChange, each paired with a Surface wrapper that reuses the same lambda instance. Three default
 * pairs are identical; the term pair differs only in its part list.
 */
package online.renlenex.app.feature.exams

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

object ComposableSingletons {
    /**
     * The onChange callback ignores every edit, so the preview state never changes.
     */
    internal val defaultEditorContent: @Composable () -> Unit = @Composable {
        SchemeEditorBody(
            state = previewEditor(),
            onChange = {},
        )
    }

    internal val defaultEditorSurface: @Composable () -> Unit = @Composable {
        Surface(content = defaultEditorContent)
    }

    /**
     * The last entry of cbseParts() is dropped and replaced by a PartDraft built here; if
     * cbseParts() were empty, the list would hold only that draft.
     */
    internal val termEditorContent: @Composable () -> Unit = @Composable {
        SchemeEditorBody(
            state = previewEditor(
                cbseParts().dropLast(1) + PartDraft(4, "TERM", "Term exam", "70", "26"),
            ),
            onChange = {},
        )
    }

    internal val termEditorSurface: @Composable () -> Unit = @Composable {
        Surface(content = termEditorContent)
    }

    /**
     * Same body as defaultEditorContent, but kept as a separate lambda instance.
     */
    internal val defaultEditorContentSecond: @Composable () -> Unit = @Composable {
        SchemeEditorBody(
            state = previewEditor(),
            onChange = {},
        )
    }

    internal val defaultEditorSurfaceSecond: @Composable () -> Unit = @Composable {
        Surface(content = defaultEditorContentSecond)
    }

    internal val defaultEditorContentThird: @Composable () -> Unit = @Composable {
        SchemeEditorBody(
            state = previewEditor(),
            onChange = {},
        )
    }

    internal val defaultEditorSurfaceThird: @Composable () -> Unit = @Composable {
        Surface(content = defaultEditorContentThird)
    }
}
