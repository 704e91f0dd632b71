package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.effectiveWidth
import online.renlenex.app.theme.extendedColors

/**
 * The dismissable notice and the paper's review state (published, submitted or sent back).
 * Shows nothing while no paper is loaded.
 */
@Composable
private fun ReviewBanner(state: MarksEntryState, onIntent: (MarksEntryIntent) -> Unit) {
    // Without a loaded paper nothing is drawn, not even a pending notice.
    val paper = state.paper ?: return
    val colors = MaterialTheme.extendedColors.tints
    // Branch order sets precedence: a published class hides the submitted and sent-back states,
    // and a submitted paper hides a sent-back status.
    val info = when {
        state.classPublished -> if (state.canManage)
            "Published \u2014 parents can see these marks. A change needs a reason and reaches them at once." to colors.amber
        else
            "Published \u2014 parents can see these marks. Ask the office to change one." to colors.amber
        // Managers see publish and send-back guidance; others are told to ask the office.
        state.paperSubmitted -> if (state.canManage)
            "Submitted by the teacher. Check it, then publish the class \u2014 or send it back." to colors.navy
        else
            "Submitted. The office reviews and publishes it. To change a mark, ask the office to send it back." to colors.navy
        // Quotes the office's note when there is one. Without a note it falls back to a generic
        // instruction to check and resubmit.
        paper.reviewStatus == "SENT_BACK" ->
            "Sent back by the office" +
                (paper.sentBackNote?.let { ": \u201c$it\u201d" } ?: ". Check the marks and submit again.") to colors.amber
        else -> null
    }
    // Emitted even when both texts are absent, so its vertical padding still takes space.
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Only the notice is dismissable: tapping it sends DismissNotice. The review-state text
        // below stays as long as that state holds.
        state.notice?.let { notice ->
            Text(
                notice,
                color = colors.teal.onColorContainer,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.teal.colorContainer)
                    .clickable { onIntent(MarksEntryIntent.DismissNotice) }
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
        info?.let { (text, tone) ->
            Text(
                text,
                color = tone.onColorContainer,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(tone.colorContainer)
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
    }
}

/**
 * Whether the given width, adjusted for the density's font scale, leaves room for the
 * roll column on one line.
 */
@Composable
private fun fitsInlineRow(width: Dp): Boolean =
    effectiveWidth(width, LocalDensity.current.fontScale) >= ROLL_COLUMN_MIN_WIDTH
