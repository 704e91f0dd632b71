/*
 * Renders a parent's conversation with the school inside a modal bottom sheet, plus a separate
 * read-only sheet for one-way messages. ParentThreadSheet only wraps ParentThreadContent, which
 * draws everything from a ParentState: a header from the thread, then a loading shimmer, an error
 * or the day-grouped message list, then either the reply composer or a closed notice, depending on
 * the thread's canReply flag. User actions leave only as ParentIntent values (ReplyDraftChanged,
 * ReplySent), so the caller owns the draft, sending and loading state. The only state held here is
 * the scroll position and the reply field's text holder.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.util.isoToClockTime
import online.renlenex.app.core.util.isoToLocalDayKey
import online.renlenex.app.core.util.isoToRelativeDate
import online.renlenex.app.domain.model.InboxMessage
import online.renlenex.app.domain.model.ParentThread
import online.renlenex.app.domain.model.ParentThreadMessage
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.component.rememberCaretOwnedText
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * The bottom sheet showing one parent conversation thread.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParentThreadSheet(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height, with no
    // half-height stop in between.
    ModalBottomSheetV2(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // The body is kept in its own composable, so the previews at the end can render it
        // directly without a sheet.
        ParentThreadContent(state, onIntent)
    }
}

/**
 * Builds the sheet body from state alone; it may be composed before the thread has loaded, so
 * every section below checks for a null thread.
 */
@Composable
internal fun ParentThreadContent(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
) {
    // A null thread means it is still loading or failed to open; the header, body, inline error
    // and composer all branch on this one value.
    val thread = state.thread
    Column(
        modifier = Modifier
            .fillMaxWidth()
            // Lift the reply composer above the keyboard.
            .imePadding(),
    ) {
        // Header — who you're talking to.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a thread no avatar is drawn at all, so the title column takes the full row
            // width.
            if (thread != null) {
                PersonAvatar(
                    name = thread.title,
                    imageUrl = thread.teacherPhotoUrl,
                )
            }
            // weight(1f) gives the text column the width left after the avatar, so a long title
            // ellipsizes instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                // A missing or blank title falls back to the generic heading, which also covers
                // the loading and error cases.
                Text(
                    text = thread?.title?.takeIf { it.isNotBlank() } ?: "Message from school",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Only nulls are dropped: className is used as given, and studentName is kept only
                // when it is not blank, shortened to its first word. For example, a class of 5B
                // and a student "Aarav Shah" give "5B · about Aarav".
                val subtitle = listOfNotNull(
                    thread?.className,
                    thread?.studentName?.takeIf { it.isNotBlank() }
                        ?.let { "about ${it.substringBefore(' ')}" },
                )
                // When both parts are absent, no subtitle line is laid out, so the header shrinks
                // to the title.
                if (subtitle.isNotEmpty()) {
                    Text(
                        text = subtitle.joinToString(" · "),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // The conversation body. Shown only once a thread is open; a loading /
        // error state stands in for it otherwise.
        val error = state.threadError
        // The branch order matters: loading is checked first, so a null thread during a load shows
        // the shimmer rather than the error. Once a thread exists, isLoadingThread is ignored and
        // the messages stay visible during any reload.
        when {
            state.isLoadingThread && thread == null -> {
                // A fixed 160dp box keeps the sheet's height steady while the three placeholder
                // rows shimmer.
                Box(modifier = Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.TopStart) {
                    AppRowsShimmer(3)
                }
            }
            thread == null -> {
                // The state's threadError is shown when present, otherwise a generic failure line.
                Text(
                    text = error ?: "Couldn't open this conversation",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
                )
            }
            else -> {
                // A scrollable message list that follows the newest message as it grows.
                val scroll = rememberScrollState()
                // Keyed on studentId, so the collector restarts when a different student's thread
                // is shown. snapshotFlow emits each time the scrollable extent changes, such as on
                // first layout or when a message is appended, and the list jumps to the bottom, so
                // the newest message stays in view.
                LaunchedEffect(thread.studentId) {
                    snapshotFlow { scroll.maxValue }.collect { scroll.scrollTo(it) }
                }
                // The list is capped at 420dp; longer threads scroll inside this cap rather than
                // growing the sheet.
                Column(
                    modifier = Modifier
                        .heightIn(max = 420.dp)
                        .verticalScroll(scroll)
                        .padding(horizontal = 16.dp),
                ) {
                    // The day of each message is compared with the one before it; the first
                    // message has no predecessor (getOrNull returns null), so it always gets a
                    // separator.
                    thread.messages.forEachIndexed { index, message ->
                        val previous = thread.messages.getOrNull(index - 1)
                        // For day keys A, A, B, separators appear before the first and third
                        // messages only, so the list needs to be in send order for the grouping to
                        // hold.
                        val dayChanged = previous == null ||
                            isoToLocalDayKey(previous.sentAt) != isoToLocalDayKey(message.sentAt)
                        if (dayChanged) {
                            // If the relative date cannot be produced, the separator chip is still
                            // drawn, with an empty label.
                            DaySeparator(isoToRelativeDate(message.sentAt) ?: "")
                        }
                        ParentBubble(message)
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }
        }

        // An inline error while the thread is open.
        if (error != null && thread != null) {
            // Limited to an open thread, because with a null thread the same error is already
            // shown as the body; this keeps it from appearing twice.
            Text(
                text = error,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            )
        }

        Spacer(Modifier.height(8.dp))

        // Replies are gated on the thread's canReply flag; a closed thread
        // shows the call option instead of the composer.
        if (thread != null) {
            // canReply alone picks the composer or the closed notice; a missing profile passes a
            // null phone, which hides the call button.
            if (thread.canReply) {
                ReplyBox(state, onIntent)
            } else {
                ClosedNotice(schoolPhone = state.profile?.schoolPhone)
            }
        }

        Spacer(Modifier.height(20.dp))
    }
}

/** A small centered date chip between days of the conversation. */
@Composable
private fun DaySeparator(label: String) {
    // Full width with centered content, so the chip sits in the middle of the list regardless of
    // its label length.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // RoundedCornerShape(50) means 50 percent corners, turning the padded label into a pill.
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * One message in the thread. School messages sit on the surface colour with a
 * thin border and align left; the parent's own replies are navy and align right.
 */
@Composable
private fun ParentBubble(message: ParentThreadMessage) {
    // This one flag drives colour, border, alignment and which bottom corner is squared off.
    val fromSchool = message.fromSchool
    val bubbleColor = if (fromSchool) MaterialTheme.colorScheme.surface else appNavyInk()
    // Text on the parent's navy bubble uses the surface colour, so it contrasts with the dark
    // fill.
    val contentColor = if (fromSchool) MaterialTheme.colorScheme.onSurface
    else MaterialTheme.colorScheme.surface
    // The tight 4dp corner is the bottom corner on the side the bubble hugs: bottom-start for
    // school messages on the left, bottom-end for replies on the right. This shape is used for the
    // border, and its corner values have to match the clip below for the outline to follow the
    // bubble edge.
    val shape = RoundedCornerShape(
        topStart = 18.dp,
        topEnd = 18.dp,
        bottomEnd = if (fromSchool) 18.dp else 4.dp,
        bottomStart = if (fromSchool) 4.dp else 18.dp,
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (fromSchool) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // Bubbles are capped at 380dp, so long messages wrap rather than spanning the whole row on
        // wide screens.
        Column(
            modifier = Modifier
                .widthIn(max = 380.dp)
                .clip(
                    RoundedCornerShape(
                        topStart = 18.dp,
                        topEnd = 18.dp,
                        bottomEnd = if (fromSchool) 18.dp else 4.dp,
                        bottomStart = if (fromSchool) 4.dp else 18.dp,
                    )
                )
                .background(bubbleColor)
                .then(if (fromSchool) Modifier.border(1.dp, MaterialTheme.colorScheme.surfaceVariant, shape) else Modifier)
                .padding(horizontal = 14.dp, vertical = 9.dp),
        ) {
            Text(
                text = message.body,
                style = MaterialTheme.typography.bodyMedium,
                color = contentColor,
            )
            // The time sits under the body, end-aligned at 70 percent opacity; orEmpty leaves it
            // blank when the timestamp cannot be formatted.
            Text(
                text = isoToClockTime(message.sentAt).orEmpty(),
                style = MaterialTheme.typography.labelSmall,
                color = contentColor.copy(alpha = 0.7f),
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 3.dp),
            )
        }
    }
}

/**
 * The reply composer — a multi-line box and a circular navy send button.
 */
@Composable
private fun ReplyBox(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
) {
    // Bottom alignment keeps the send button level with the last line as the field grows up to its
    // height limit.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(23.dp))
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(23.dp))
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // The placeholder is drawn in the same Box beneath the field and is keyed on
            // state.replyDraft, so it disappears once the draft reaches the state.
            if (state.replyDraft.isEmpty()) {
                Text(
                    text = "Write a reply…",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Multi-line reply field backed by its own text state.
            val reply = rememberCaretOwnedText(state.replyDraft)
            // Every edit is written to the local holder first, so the caret and text update at
            // once. An intent is sent only when the text differs from the state's draft, so caret
            // or selection moves alone produce no ReplyDraftChanged. The field grows to at most 5
            // lines or 140dp.
            BasicTextField(
                value = reply.value,
                onValueChange = { next ->
                    reply.value = next
                    if (next.text != state.replyDraft) {
                        // The state's replyDraft is what the placeholder and canSendReply read, so
                        // this intent must keep it current.
                        onIntent(ParentIntent.ReplyDraftChanged(next.text))
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 140.dp),
                textStyle = LocalTextStyle.current.merge(
                    MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
                ),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                maxLines = 5,
            )
        }
        Spacer(Modifier.size(8.dp))
        // Circular navy send button.
        val canSend = state.canSendReply
        // The navy fill appears only when state.canSendReply allows sending; otherwise the circle
        // turns a muted container colour, matching the disabled icon tint.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(50))
                .background(if (canSend) appNavyInk() else MaterialTheme.colorScheme.surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            // While a send is in flight, the spinner replaces the IconButton entirely, so no
            // second ReplySent can be tapped until isSendingReply clears.
            if (state.isSendingReply) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.surface,
                    strokeWidth = 2.dp,
                )
            } else {
                // With enabled = false the button ignores taps, so ReplySent is emitted only when
                // the state says sending is allowed.
                IconButton(
                    onClick = { onIntent(ParentIntent.ReplySent) },
                    enabled = canSend,
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.Send,
                        contentDescription = "Send reply",
                        tint = if (canSend) MaterialTheme.colorScheme.surface
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Shown instead of the composer once the thread no longer accepts replies;
 * offers a call to the school when a phone number is known.
 */
@Composable
private fun ClosedNotice(schoolPhone: String?) {
    // The handler is read during composition because CompositionLocals cannot be read inside the
    // click lambda.
    val uriHandler = LocalUriHandler.current
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "This conversation is closed",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "Replies stay open for two days after the school writes. " +
                    "Please call to reach the teacher.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // Null, empty and whitespace-only numbers all hide the call button, leaving just the
            // explanation.
            if (!schoolPhone.isNullOrBlank()) {
                TextButton(
                    onClick = {
                        runCatching {
                            // Only digits and '+' are kept, so "(012) 345-6789" dials as
                            // "tel:0123456789". runCatching drops any exception from openUri, for
                            // example when no app handles tel: links, so the tap then does
                            // nothing.
                            uriHandler.openUri("tel:${schoolPhone.filter { it.isDigit() || it == '+' }}")
                        }
                    },
                    content = { Text("Call the school") },
                )
            }
        }
    }
}

/**
 * A one-way message shown read-only, with an optional call to the school.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParentMessageSheet(
    message: InboxMessage,
    schoolPhone: String?,
    onDismiss: () -> Unit,
) {
    // The same fully expanded sheet setup as the thread sheet, but with no composer and no
    // intents; only dismissal is reported back.
    ModalBottomSheetV2(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
        ) {
            // The event text serves as the title, and the body below is shown in full with no
            // scrolling of its own.
            Text(
                text = message.event,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
            )
            // Without a student name, the line is omitted rather than left blank.
            message.studentName?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Each part is dropped if it cannot be formatted; if both fail, an empty line still
            // takes up its space.
            Text(
                text = listOfNotNull(
                    isoToRelativeDate(message.sentAt),
                    isoToClockTime(message.sentAt),
                ).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(14.dp))
            Text(
                text = message.body,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (!schoolPhone.isNullOrBlank()) {
                Spacer(Modifier.height(14.dp))
                // Read inside the branch, so the handler is only looked up when a number is
                // present.
                val uriHandler = LocalUriHandler.current
                TextButton(
                    onClick = {
                        runCatching {
                            // The same digit-and-plus filtering and swallowed failure as the
                            // closed-thread call button.
                            uriHandler.openUri("tel:${schoolPhone.filter { it.isDigit() || it == '+' }}")
                        }
                    },
                    content = { Text("Call the school") },
                )
            }
        }
    }
}

// Previews

internal fun previewThread(canReply: Boolean = true) = ParentThread(
    studentId = 1L,
    studentName = "Aarav",
    canReply = canReply,
    messages = listOf(
        ParentThreadMessage(1, "Aarav was absent today. Please let us know if he is unwell.", fromSchool = true, sentAt = "2026-08-19T16:10:00+05:30"),
        ParentThreadMessage(2, "Sir, he had fever last night so we kept him home.", fromSchool = false, sentAt = "2026-08-19T18:52:00+05:30"),
        ParentThreadMessage(3, "Noted, thank you. Please send a note when he returns.", fromSchool = true, sentAt = "2026-08-20T09:02:00+05:30"),
    ),
    replyToId = 3,
)

/**
 * An open thread in the light theme, with all other ParentState fields left at their defaults, so
 * the composer and the two day separators show.
 */
@Preview
@Composable
private fun ParentThreadPreview() {
    AppTheme(darkTheme = false) {
        ParentThreadContent(
            state = ParentState(thread = previewThread()),
            onIntent = {},
        )
    }
}

/**
 * The canReply = false variant in dark theme, showing the closed notice; no profile is set, so the
 * call button stays hidden.
 */
@Preview
@Composable
private fun ParentThreadClosedDarkPreview() {
    AppTheme(darkTheme = true) {
        ParentThreadContent(
            state = ParentState(thread = previewThread(canReply = false)),
            onIntent = {},
        )
    }
}

/**
 * The open thread under the font-scale preview set, to check wrapping, the 420dp list cap and the
 * header ellipsis at large text sizes.
 */
@FontScalePreviews
@Composable
private fun ParentThreadFontScalePreview() {
    AppTheme(darkTheme = false) {
        ParentThreadContent(
            state = ParentState(thread = previewThread()),
            onIntent = {},
        )
    }
}
