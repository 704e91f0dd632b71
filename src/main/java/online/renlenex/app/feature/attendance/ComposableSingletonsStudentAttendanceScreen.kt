/*
 * Holds the attendance screen's fixed composable content as lambda values on one object, each
 * created once with the object: loading placeholders, empty-state lines, button labels, a warning
 * text and status tags. Lambdas with a LazyItemScope receiver fit lazy list item slots, and those
 * with a RowScope receiver fit button content slots.
 */
package online.renlenex.app.feature.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.attendanceStatusLabel
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.shimmer

// Composable lambdas used by StudentAttendanceScreen.kt, including its previews.

internal object ComposableSingletonsStudentAttendanceScreen {

    /**
     * Six full-width 22 dp bars with 10 dp gaps inside 8 dp padding make a placeholder about 6×22
     * + 5×10 + 2×8 = 198 dp tall.
     */
    val shimmerPlaceholderColumn: @Composable () -> Unit = {
        Column(
            Modifier.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            repeat(6) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(22.dp)
                        .shimmer()
                )
            }
        }
    }

    val noClassesItem: @Composable LazyItemScope.() -> Unit = {
        InfoLine("No classes yet. Add a class first to take attendance.")
    }

    /**
     * Passes the bar column from shimmerPlaceholderColumn to AppShimmerHost as its content.
     */
    val shimmerHostItem: @Composable LazyItemScope.() -> Unit = {
        AppShimmerHost(shimmerPlaceholderColumn)
    }

    /**
     * A single card-sized 72 dp block whose shimmer gets an 18 dp rounded shape, unlike the bars
     * above.
     */
    val shimmerCardPlaceholder: @Composable () -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .height(72.dp)
                .shimmer(RoundedCornerShape(18.dp))
        )
    }

    val rollShimmerItem: @Composable LazyItemScope.() -> Unit = {
        RollShimmer()
    }

    /**
     * The RowScope receiver lets this label and the Cancel label below be passed directly as
     * button content.
     */
    val sendButtonText: @Composable RowScope.() -> Unit = {
        Text("Send")
    }

    val cancelButtonText: @Composable RowScope.() -> Unit = {

        Text("Cancel")
    }

    val noStudentsItem: @Composable LazyItemScope.() -> Unit = {
        InfoLine("No students enrolled in this class.")
    }

    val warningText: @Composable () -> Unit = {
        Text("They'll get a WhatsApp message from your school's number saying their child was marked absent today. Messages can't be recalled once sent.")
    }

    /**
     * Uses the theme's amber tint for the pending tag, while doneTag below uses teal with the same
     * container and on-container pairing.
     */
    val notYetTag: @Composable () -> Unit = {
        val amber = MaterialTheme.extendedColors.tints.amber
        AppTag("Not yet", amber.colorContainer, amber.onColorContainer)
    }

    val doneTag: @Composable () -> Unit = {
        val teal = MaterialTheme.extendedColors.tints.teal
        AppTag("Done", teal.colorContainer, teal.onColorContainer)
    }

    /**
     * Shows the text that attendanceStatusLabel returns for the raw status string, held to one
     * line so a long label does not wrap.
     */
    val statusLabel: @Composable (String) -> Unit = { status ->
        Text(
            attendanceStatusLabel(status),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
    }

}
