/*
 * Shows why one notification log entry failed to send, inside a modal bottom sheet.
 * FailureDetailSheet only supplies the sheet and its state, while FailureDetailContent draws the
 * body so previews can render it without a sheet. The content asks the item for its sendFailure
 * once, then shows a boxed headline, optional advice and technical sections, the sent message, and
 * Close and Retry buttons. The caller owns the retry state: it passes isRetrying in and receives
 * taps through onRetry and onDismiss.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.MessageStatus
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.NotificationLogItem
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.preview.FontScalePreviews
import online.renlenex.app.core.util.isoToClockTime
import online.renlenex.app.core.util.isoToDisplayDate

/**
 * Details of a single failed send: a plain-language reason, advice on fixing it, and the raw
 * technical detail.
 */
@Composable
internal fun FailureDetailSheet(
    item: NotificationLogItem,
    isRetrying: Boolean,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true opens the sheet straight to full height instead of stopping at
    // a half-expanded state first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The same onDismiss goes to the sheet and to the content, so swiping the sheet away and
    // tapping Close reach the caller through one callback.
    ModalBottomSheetV2(onDismiss = onDismiss, sheetState = sheetState) {
        FailureDetailContent(item, isRetrying, onRetry, onDismiss)
    }
}

/** Body of [FailureDetailSheet]. */
@Composable
internal fun FailureDetailContent(
    item: NotificationLogItem,
    isRetrying: Boolean,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // sendFailure can return null. Every section below reads it through safe calls, and the
    // headline falls back to a generic sentence, so a null result still renders a usable sheet.
    val failure = item.sendFailure()
    // Vertical scrolling keeps long technical text and large font scales reachable. The bottom
    // safe-drawing inset keeps the buttons clear of the navigation bar.
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp),
    ) {
        Text("Why it failed", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(4.dp))
        // Joins up to three parts with " · " and drops the null ones. The student name wins over
        // the guardian name. For toPhone "915550100123", maskedPhone gives "•••• 0123". An empty
        // phone comes back from maskedPhone unchanged as "", and the isNotBlank check then removes
        // it rather than leaving an empty slot.
        Text(
            listOfNotNull(
                item.studentName ?: item.guardianName,
                maskedPhone(item.toPhone).takeIf { it.isNotBlank() },
                dateTimeLabel(item.createdAt),
            ).joinToString(" · "),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(16.dp))
        // The plain-language reason, boxed.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(scheme.errorContainer)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The content description is null because the headline Text beside the icon already
            // carries the meaning.
            Icon(
                Icons.Outlined.ErrorOutline,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = scheme.onErrorContainer,
            )
            // Used whenever sendFailure returned null, and also when its headline is null.
            Text(
                failure?.headline ?: "The message could not be sent.",
                color = scheme.onErrorContainer,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // What to do, when there is advice for this failure.
        failure?.advice?.let { adv ->
            Spacer(Modifier.height(20.dp))
            // SectionLabel upper-cases its text, so this heading displays as "WHAT TO DO".
            SectionLabel("What to do")
            Spacer(Modifier.height(6.dp))
            Text(adv, color = scheme.onSurface, style = MaterialTheme.typography.bodyMedium)
        }
        // Raw system detail.
        failure?.technical?.let { tech ->
            Spacer(Modifier.height(20.dp))
            // The technical text is drawn in a monospace font so raw error strings keep their
            // exact shape.
            SectionLabel("Technical detail")
            Spacer(Modifier.height(6.dp))
            Text(
                tech,
                color = scheme.onSurfaceVariant,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The message section appears only when the message is non-null and not blank.
        item.message?.takeIf { it.isNotBlank() }?.let { msg ->
            Spacer(Modifier.height(20.dp))
            SectionLabel("Message")
            Spacer(Modifier.height(6.dp))
            Text(msg, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // A fixed gap separates the last shown section from the buttons, whichever optional
        // sections were drawn.
        Spacer(Modifier.height(24.dp))
        // Both buttons take weight 1f, so they split the row width equally after the 10 dp gap.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            AppButton(
                "Close",
                onDismiss,
                variant = AppButtonVariant.Secondary,
                modifier = Modifier.weight(1f),
            )
            // isLoading mirrors the isRetrying flag owned by the caller; this composable keeps no
            // retry state of its own.
            AppButton(
                "Retry send",
                onRetry,
                modifier = Modifier.weight(1f),
                isLoading = isRetrying,
            )
        }
    }
}

/**
 * Shared heading style for the optional sections; upper-casing happens here, so callers pass
 * normal-case text.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Bold,
    )
}

/** The phone with all but its last four digits hidden. */
private fun maskedPhone(phone: String): String = if (phone.length <= 4) phone else "•••• " + phone.takeLast(4)

/** "12 Aug 2026, 12:04" from an ISO timestamp; the raw text when it doesn't parse. */
private fun dateTimeLabel(iso: String): String =
    listOfNotNull(isoToDisplayDate(iso), isoToClockTime(iso)).joinToString(", ").ifBlank { iso }

// ── Previews ─────────────────────────────────────────────────────────────────────────────────────

internal fun previewFailedItem(error: String?) = NotificationLogItem(
    id = 1L,
    event = NotificationEvent.PAYMENT_RECEIPT,
    eventLabel = "Payment receipt",
    refType = "PAYMENT",
    refId = 9L,
    toPhone = "915550100123",
    status = MessageStatus.FAILED,
    error = error,
    createdAt = "2026-08-10T06:34:00Z",
    guardianName = "PRIYA",
    studentName = "LKG",
    message = "Dear PRIYA, payment of Rs 1500.00 received on 10 Aug 2026. Receipt No: R-1042.",
    channel = MessageChannel.SMS,
)

/**
 * Each preview renders FailureDetailContent directly, without the sheet, using an item built by
 * previewFailedItem.
 */
@Preview(widthDp = 400, heightDp = 700)
@Composable
private fun FailureDetailPreview() {
    // false selects the light theme; the dark preview below passes true.
    AppTheme(false) {
        FailureDetailContent(
            item = previewFailedItem("SMS service not available in account tier Free"),
            isRetrying = false,
            onRetry = {},
            onDismiss = {},
        )
    }
}

@Preview(widthDp = 400, heightDp = 700)
@Composable
private fun FailureDetailDarkPreview() {
    // Dark-theme version of the same item, for checking the error container and on-error colours.
    AppTheme(true) {
        FailureDetailContent(
            item = previewFailedItem("SMS service not available in account tier Free"),
            isRetrying = false,
            onRetry = {},
            onDismiss = {},
        )
    }
}

@Preview(widthDp = 400, heightDp = 700)
@Composable
private fun FailureDetailNoAdvicePreview() {
    AppTheme(false) {
        // Uses a different error string from the other previews, so this preview shows how the
        // sheet looks for a second kind of failure.
        FailureDetailContent(
            item = previewFailedItem("HTTP 400"),
            isRetrying = false,
            onRetry = {},
            onDismiss = {},
        )
    }
}

/**
 * Renders the same content under the font scales that FontScalePreviews configures, to check
 * wrapping and scrolling with larger text.
 */
@FontScalePreviews
@Composable
private fun FailureDetailFontScalePreview() {
    AppTheme(false) {
        FailureDetailContent(
            item = previewFailedItem("SMS service not available in account tier Free"),
            isRetrying = false,
            onRetry = {},
            onDismiss = {},
        )
    }
}
