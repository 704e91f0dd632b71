package online.renlenex.app.feature.messaging.thread

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.util.isoToClockTime
import online.renlenex.app.domain.model.ThreadMessage
import online.renlenex.app.theme.extendedColors

private val CORNER = 18.dp
private val TAIL_CORNER = 4.dp
private val TICK = 14.dp
private val MAX_BUBBLE_WIDTH = 420.dp
private const val BUBBLE_FRACTION = 0.82f

/**
 * One message in the thread. Bubbles of a run are attached: a bubble followed by another from the
 * same run keeps the large radius on all corners, while the last in a run gets the small "tail"
 * corner on its sender's side. Outbound uses the navy tint family; inbound is a surface bubble with
 * a hairline border. The footer carries the clock time and, for outbound only, the delivery-state
 * tick and the SMS badge.
 */
@Composable
fun MessageBubble(
    message: ThreadMessage,
    groupedWithNext: Boolean,
    modifier: Modifier = Modifier,
) {
    val outbound = message.outbound
    val cs = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    // The theme is judged by the painted background's luminance rather than a system setting, so
    // an app-level dark or light override is followed. Anything below half brightness counts as
    // dark.
    val isDark = cs.background.luminance() < 0.5f
    // Outbound bubbles take the navy family: the container in the dark theme, the
    // onColorContainer colour in the light theme. Inbound stays a neutral surface; a failed
    // message turns red via the error family regardless of direction.
    val container = when {
        message.failed -> cs.errorContainer
        outbound -> if (isDark) navy.colorContainer else navy.onColorContainer
        else -> cs.surface
    }
    val content = when {
        message.failed -> cs.onErrorContainer
        outbound -> if (isDark) cs.onSurface else cs.onPrimary
        else -> cs.onSurface
    }
    // The small corner goes only on the last bubble of a run, on the sender's side. A lone
    // outbound message gets bottomEnd 4.dp and 18.dp elsewhere.
    val tail = if (groupedWithNext) CORNER else TAIL_CORNER
    val shape = RoundedCornerShape(
        topStart = CORNER,
        topEnd = CORNER,
        bottomEnd = if (outbound) tail else CORNER,
        bottomStart = if (outbound) CORNER else tail,
    )

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = if (outbound) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Only inbound, non-failed bubbles get a hairline outline.
        val ball = Modifier
            .fillMaxWidth(BUBBLE_FRACTION)
            .wrapContentWidth(if (outbound) Alignment.End else Alignment.Start)
            .widthIn(max = MAX_BUBBLE_WIDTH)
            .fillMaxWidth()
            .clip(shape)
            .background(container)
            .then(if (!outbound && !message.failed) Modifier.border(1.dp, cs.surfaceVariant, shape) else Modifier)
            .padding(horizontal = 14.dp, vertical = 9.dp)

        // Modifier order matters. The bubble takes 82% of the row, capped at 420dp, so 360dp gives
        // 295.2dp and 600dp gives 420 rather than 492. Clipping before the background keeps the
        // fill inside the shape, and padding comes last so it sits inside the border.
        Column(ball) {
            Text(
                text = message.body,
                color = content,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The footer (a date-less clock) shows on the *last* bubble of a run; mid-run bubbles
            // stay tight.
            if (!groupedWithNext) {
                Row(
                    modifier = Modifier.padding(top = 3.dp).align(Alignment.End),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null result from isoToClockTime becomes an empty string, so the footer row
                    // still lays out with only the tick and badge.
                    Text(
                        text = isoToClockTime(message.sentAt).orEmpty(),
                        color = content.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // Delivery tick only for what *we* sent; inbound bubbles carry the time alone.
                    if (outbound) DeliveryTick(message, content)
                }
            }
        }
    }

    // Under a failed send: a quiet "Not delivered" line in the error colour, aligned to the
    // bubble's side.
    if (message.failed) {
        // This Row is emitted as a second sibling after the bubble row. It lands below the bubble
        // only if the caller's container stacks children vertically.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
            horizontalArrangement = if (outbound) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.ErrorOutline,
                contentDescription = null,
                tint = cs.error,
                modifier = Modifier.size(13.dp),
            )
            // The leading space is the only gap after the icon, since this Row sets no spacing.
            Text(
                text = " Not delivered",
                color = cs.error,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * The footer's delivery indicator — clock while pending, a double-tick once delivered, a teal
 * double-tick once the parent has read it and a single check when only sent. A failed send shows
 * only the SMS badge, if any.
 */
@Composable
private fun DeliveryTick(message: ThreadMessage, content: Color) {
    val cs = MaterialTheme.colorScheme
    // Branch order is the precedence. Pending wins over everything, and read beats delivered. The
    // failed branch is reached only when none of those flags is set, and it draws nothing, leaving
    // just the SMS badge.
    when {
        message.pending -> Icon(
            Icons.Outlined.Schedule,
            contentDescription = "Waiting to send",
            tint = content.copy(alpha = 0.6f),
            modifier = Modifier.size(TICK),
        )
        message.readByParent -> Icon(
            Icons.Filled.DoneAll,
            contentDescription = "Read",
            tint = if (cs.background.luminance() < 0.5f)
                MaterialTheme.extendedColors.tints.teal.onColorContainer else
                MaterialTheme.extendedColors.tints.teal.colorContainer,
            modifier = Modifier.size(TICK),
        )
        message.delivered -> Icon(
            Icons.Filled.DoneAll,
            contentDescription = "Delivered",
            tint = content.copy(alpha = 0.7f),
            modifier = Modifier.size(TICK),
        )
        message.failed -> Unit
        else -> Icon(
            Icons.Filled.Check,
            contentDescription = "Sent",
            tint = content.copy(alpha = 0.7f),
            modifier = Modifier.size(TICK),
        )
    }
    // A plain "SMS" word marks messages on the SMS channel.
    if (message.channel == "SMS") {
        Text(
            text = "SMS",
            color = content.copy(alpha = 0.6f),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** Pill that names a day boundary between clusters of messages. */
@Composable
fun DayDivider(label: String, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // RoundedCornerShape(50) is a percentage, so the corners meet at half the height and give
        // fully round pill ends.
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}
