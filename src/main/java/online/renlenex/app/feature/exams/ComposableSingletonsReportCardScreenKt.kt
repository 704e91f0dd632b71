/*
 * Holds composable lambdas as singletons for the report card screen: a shimmering loading skeleton
 * and several preview bodies, each built from previewCard() and wrapped in a Surface by a paired
 * val. Each Surface wrapper reads its content val at initialization, so every content val must
 * stay declared above its wrapper, or the wrapper would capture an uninitialized null.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ReportCardExam
import online.renlenex.app.domain.model.ReportCardSubject
import online.renlenex.app.domain.model.ReportCardSubjectMark
import online.renlenex.app.ui.component.shimmer

internal object ComposableSingletonsReportCardScreenKt {
    // Shimmering placeholders shown while the report card loads
    internal val loadingSkeleton: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // The two blocks are 120dp and 320dp tall with a 14dp gap, so the skeleton stands
            // 454dp tall, with 18dp corners on each block.
            Box(Modifier.fillMaxWidth().height(120.dp).shimmer(RoundedCornerShape(18.dp)))
            Box(Modifier.fillMaxWidth().height(320.dp).shimmer(RoundedCornerShape(18.dp)))
        }
    }

    /**
     * Renders previewCard() with all its defaults through PreviewBody.
     */
    internal val defaultPreviewContent: @Composable () -> Unit = {
        PreviewBody(previewCard())
    }

    internal val defaultPreview: @Composable () -> Unit = {
        Surface(content = defaultPreviewContent)
    }

    /**
     * Same body as defaultPreviewContent, kept as its own lambda so its Surface wrapper has a
     * separate instance.
     */
    internal val secondDefaultPreviewContent: @Composable () -> Unit = {
        PreviewBody(previewCard())
    }

    internal val secondDefaultPreview: @Composable () -> Unit = {
        Surface(content = secondDefaultPreviewContent)
    }

    /**
     * The figures agree arithmetically: 18.5 of 20 is 92.5 percent, the value given for both the
     * exam and the subject; a null remark covers the no-remark case.
     */
    internal val singleSubjectPreviewContent: @Composable () -> Unit = {
        PreviewBody(
            previewCard(
                exams = listOf(ReportCardExam(1L, "Class test", "100.00", "92.5")),
                subjects = listOf(
                    ReportCardSubject(
                        1L,
                        "Mathematics",
                        listOf(ReportCardSubjectMark(1L, "18.5", "20")),
                        "92.5",
                        "A1",
                        "PASS",
                    )
                ),
                remark = null,
            )
        )
    }

    internal val singleSubjectPreview: @Composable () -> Unit = {
        Surface(content = singleSubjectPreviewContent)
    }

    /**
     * Overrides only the status and remark, leaving every other card field at its default.
     */
    internal val incompletePreviewContent: @Composable () -> Unit = {
        PreviewBody(previewCard(status = "INCOMPLETE", remark = null))
    }

    internal val incompletePreview: @Composable () -> Unit = {
        Surface(content = incompletePreviewContent)
    }

    internal val thirdDefaultPreviewContent: @Composable () -> Unit = {
        PreviewBody(previewCard())
    }

    internal val thirdDefaultPreview: @Composable () -> Unit = {
        Surface(content = thirdDefaultPreviewContent)
    }
}
