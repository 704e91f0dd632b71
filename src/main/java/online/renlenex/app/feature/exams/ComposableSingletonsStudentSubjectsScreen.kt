/*
 * Holds reusable composable lambdas for the student subjects screen: two button labels and two
 * previews, each rendering StudentSubjectsBody from previewSubjects() state inside a Surface.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsStudentSubjectsScreen {
    /**
     * The RowScope receiver lets this be passed as a button's content slot; it shows only the
     * fixed label.
     */
    val saveButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Save")
    }

    val cancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Cancel")
    }

    val firstPreviewBody: @Composable () -> Unit = @Composable {
        val previewSubjects = previewSubjects()
        // The empty onEvent lambda drops every event, so interactions in the preview change
        // nothing.
        StudentSubjectsBody(
            state = previewSubjects,
            onEvent = {}
        )
    }

    // Wraps the preview body in a Surface
    val firstPreview: @Composable () -> Unit = @Composable {
        Surface(content = firstPreviewBody)
    }

    val secondPreviewBody: @Composable () -> Unit = @Composable {
        val previewSubjects = previewSubjects()
        // Same state source and no-op handler as the first preview body.
        StudentSubjectsBody(
            state = previewSubjects,
            onEvent = {}
        )
    }

    // Wraps the preview body in a Surface
    val secondPreview: @Composable () -> Unit = @Composable {
        Surface(content = secondPreviewBody)
    }
}
