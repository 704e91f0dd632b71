/*
 * Draws a card of one-tap SMS sends to parents for birthdays, absentees and fee defaulters,
 * showing a count for each kind. QuickSendCard collects the viewmodel's QuickSendState, asks for a
 * refresh on entry and whenever RefreshOnRequest fires, and hands the state to
 * QuickSendCardContent. That function draws only from state and sends every user action back as a
 * QuickSendIntent. Clicking Send should make state.pending name a kind, which opens a birthday
 * sheet or a confirm dialog whose buttons reply with Confirm or Dismiss. The dialog reads sending
 * capacity from SmsDevices to tell the user how long the send will take.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cake
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.CurrencyRupee
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.domain.model.SmsDevice
import online.renlenex.app.domain.model.SmsDevices
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppSectionHeader
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.TextButtonV2
import online.renlenex.app.ui.preview.FontScalePreviews

/** Thin viewmodel seam over [QuickSendCardContent]. */
@Composable
fun QuickSendCard(
    modifier: Modifier = Modifier,
    onOpenSetup: () -> Unit,
    viewModel: QuickSendViewModel = koinViewModel(),
) {
    // collectAsState recomposes the card each time the viewmodel emits a new state.
    val state by viewModel.state.collectAsState()
    // Gives RefreshOnRequest a callback that sends the Refresh intent, so a refresh it triggers
    // reloads this card's counts and devices.
    RefreshOnRequest(onRefresh = { viewModel.onIntent(QuickSendIntent.Refresh) })
    // Entered again (e.g. back from Setup), a phone paired meanwhile is seen.
    LaunchedEffect(Unit) { viewModel.onIntent(QuickSendIntent.Refresh) }
    // Passing viewModel::onIntent keeps the content free of the viewmodel, so previews can supply
    // fixed state and a no-op callback instead.
    QuickSendCardContent(state = state, onIntent = viewModel::onIntent, onOpenSetup = onOpenSetup, modifier = modifier)
}

/**
 * Reads only its parameters and reports every action through onIntent or onOpenSetup, so the same
 * state always draws the same card.
 */
@Composable
internal fun QuickSendCardContent(
    state: QuickSendState,
    onIntent: (QuickSendIntent) -> Unit,
    onOpenSetup: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When there is nothing to send and no result to show, the card draws nothing at all. Because
    // this returns early, a pending confirmation further down is not shown either.
    if (!state.hasAnythingToSend && state.result == null) return

    Column(modifier = modifier) {
        AppSectionHeader(title = "Send to parents", icon = Icons.Outlined.Campaign)
        Spacer(Modifier.height(12.dp))
        AppFlatCard(modifier = Modifier.fillMaxWidth()) {
            // The result banner sits above the rows; state.failed picks the Error or Success
            // style, and dismissing it sends DismissResult.
            state.result?.let { result ->
                Column(Modifier.padding(12.dp)) {
                    AppBanner(
                        message = result,
                        type = if (state.failed) AppBannerType.Error else AppBannerType.Success,
                        onDismiss = { onIntent(QuickSendIntent.DismissResult) },
                    )
                }
            }

            // When canSend is false, the no-phone warning goes first with a divider below it; the
            // rows still show, but their Send buttons are disabled.
            if (!state.canSend) {
                NoPhoneRow(queued = state.devices.queued, onOpenSetup = onOpenSetup)
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
            }

            // Tracks whether a row has been drawn, so dividers go only between drawn rows. With
            // counts of 0, 14 and 132, Birthdays is skipped, Absentees draws with no divider, and
            // Defaulters gets a divider above it.
            var drawnAny = false
            QuickSendKind.entries.forEachIndexed { index, kind ->
                val count = state.countFor(kind)
                // Acts as a continue: a kind with a zero or negative count gets no row.
                if (count <= 0) return@forEachIndexed
                if (drawnAny) HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                drawnAny = true
                // Every row is disabled while any kind is sending, so only one send runs at a
                // time; only the row whose kind matches sendingKind shows the loading state.
                QuickSendRow(
                    kind = kind,
                    count = count,
                    enabled = state.canSend && state.sendingKind == null,
                    isSending = state.sendingKind == kind,
                    onClick = { onIntent(QuickSendIntent.Clicked(kind)) },
                )
            }
        }
    }

    // The pending kind picks the overlay: Birthdays opens BirthdaySheet with the birthday list,
    // and every other kind gets the confirm dialog. Both send the same Confirm and Dismiss
    // intents.
    state.pending?.let { kind ->
        if (kind == QuickSendKind.Birthdays) {
            BirthdaySheet(
                state.birthdays,
                state.devices,
                { onIntent(QuickSendIntent.Confirm) },
                { onIntent(QuickSendIntent.Dismiss) },
            )
        } else {
            // The count is read from state again on each draw, so the dialog shows the latest
            // figure if a refresh lands while it is open.
            QuickSendConfirmDialog(
                kind = kind,
                count = state.countFor(kind),
                devices = state.devices,
                onConfirm = { onIntent(QuickSendIntent.Confirm) },
                onDismiss = { onIntent(QuickSendIntent.Dismiss) },
            )
        }
    }
}

// --- No paired phone ---

@Composable
private fun NoPhoneRow(queued: Int, onOpenSetup: () -> Unit) {
    // Amber marks this row as a warning, and both lines of text use its matching on-container
    // colour.
    val amber = MaterialTheme.extendedColors.tints.amber
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(amber.colorContainer)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // weight(1f) gives the text all the width left over, so the Set up button keeps its
        // natural size.
        Column(Modifier.weight(1f)) {
            Text(
                text = "No phone paired",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = amber.onColorContainer,
            )
            // With the no-phone preview's queued of 9 this reads "9 message(s) are already
            // waiting."; with 0 it shows the generic line.
            Text(
                text = if (queued > 0) "$queued message(s) are already waiting." else "Messages will wait until one is.",
                style = MaterialTheme.typography.bodySmall,
                color = amber.onColorContainer,
            )
        }
        // Set up only calls onOpenSetup. The Refresh sent from LaunchedEffect in QuickSendCard
        // picks up the new phone when the card is entered again.
        AppButton(
            text = "Set up",
            onClick = onOpenSetup,
            variant = AppButtonVariant.Secondary,
            modifier = Modifier.heightIn(min = 40.dp),
            fullWidth = false,
        )
    }
}

// --- One row ---

@Composable
private fun QuickSendRow(
    kind: QuickSendKind,
    count: Int,
    enabled: Boolean,
    isSending: Boolean,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge's icon and colour family come from the kind extension functions at the end of
        // the file.
        AuthBadge(icon = kind.icon(), tint = kind.tint(), size = 36.dp)
        Spacer(Modifier.width(12.dp))

        Column(Modifier.weight(1f)) {
            // FlowRow lets the count pill wrap below the title when it no longer fits beside it,
            // for example at large font scales.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                // Centre the pill against the title.
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = kind.title,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.ExtraBold,
                    color = scheme.onSurface,
                )
                CountChip(count)
            }
            // The subtitle is built by the kind from the same count shown in the pill.
            Text(
                text = kind.subtitle(count),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }

        Spacer(Modifier.width(8.dp))
        AppButton(
            text = "Send",
            onClick = onClick,
            variant = AppButtonVariant.Secondary,
            enabled = enabled,
            isLoading = isSending,
            modifier = Modifier.heightIn(min = 40.dp),
            fullWidth = false,
        )
    }
}

@Composable
private fun CountChip(count: Int) {
    val navy = MaterialTheme.extendedColors.tints.navy
    // RoundedCornerShape(50) rounds each corner by half the height, which makes the chip a pill.
    Surface(
        shape = RoundedCornerShape(50),
        color = navy.colorContainer,
    ) {
        Text(
            text = count.toString(),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = navy.onColorContainer,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 2.dp),
        )
    }
}

// --- Confirm dialog ---

@Composable
private fun QuickSendConfirmDialog(
    kind: QuickSendKind,
    count: Int,
    devices: SmsDevices,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The estimate gives duration, fitsToday, today and extraDays, which the texts below read.
    val estimate = SendEstimate.of(count, devices)
    // Uses the phone number of the first enabled device, or "the school's phone" when no device is
    // enabled or its number is blank.
    val from = devices.devices.firstOrNull { it.enabled }?.devicePhone.orEmpty().ifBlank { "the school's phone" }

    // An exhaustive when over the three kinds, so a new kind will not compile until it has a
    // title.
    val title = when (kind) {
        QuickSendKind.Birthdays -> "Wish $count ${parentsWord(count)} a happy birthday?"
        QuickSendKind.Absentees -> "Tell $count ${parentsWord(count)} their child was absent?"
        QuickSendKind.Defaulters -> "Queue fee reminders to $count ${parentsWord(count)}?"
    }

    AlertDialogV2(
        onDismissRequest = onDismiss,
        title = {
            Text(text = title)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = "They'll get an SMS from the school's phone, $from. " +
                        "Messages can't be recalled once sent.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = "This will take ${estimate.duration} to send.",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                )
                // Only shown when the send won't finish today. If today is 62 and extraDays is 1,
                // it reads "62 can go today; the rest will send tomorrow."; if extraDays is 3, it
                // ends "over the next 3 days."
                if (!estimate.fitsToday) {
                    val spills = if (estimate.extraDays == 1) "tomorrow." else "over the next ${estimate.extraDays} days."
                    Text(
                        text = "${estimate.today} can go today; the rest will send $spills",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        confirmButton = {
            TextButtonV2(onClick = onConfirm, enabled = count > 0) { Text("Send") }
        },
        dismissButton = {
            TextButtonV2(onClick = onDismiss) { Text("Cancel") }
        },
    )
}

/**
 * Singular only for exactly 1, so 0 and 2 both read "parents".
 */
private fun parentsWord(count: Int): String = if (count == 1) "parent" else "parents"

// --- Look of each kind ---

@Composable
private fun QuickSendKind.tint(): ColorFamily = when (this) {
    // Tint colour families, also used by the badges in each row.
    QuickSendKind.Birthdays -> MaterialTheme.extendedColors.tints.plum
    QuickSendKind.Absentees -> MaterialTheme.extendedColors.tints.amber
    QuickSendKind.Defaulters -> MaterialTheme.extendedColors.tints.navy
}

/**
 * One icon for each kind, shown in the row's badge.
 */
private fun QuickSendKind.icon(): ImageVector = when (this) {
    QuickSendKind.Birthdays -> Icons.Outlined.Cake
    QuickSendKind.Absentees -> Icons.Outlined.EventBusy
    QuickSendKind.Defaulters -> Icons.Outlined.CurrencyRupee
}

// --- Previews ---

internal fun previewQuickSendDevices(canSend: Boolean = true) = if (canSend) {
    // One enabled device with a cap of 100 and 38 sent today; remainingToday is 62, the cap less
    // what was sent.
    SmsDevices(
        devices = listOf(
            SmsDevice(
                id = 1, label = "Front office", devicePhone = "+91 90000 00001",
                dailyCap = 100, enabled = true, lastSeenAt = "2026-08-04T11:04:00Z",
                sentToday = 38,
            ),
        ),
        queued = 0,
        remainingToday = 62,
    )
} else {
    // No devices but 9 queued, so the no-phone row shows its waiting-count line.
    SmsDevices(queued = 9)
}

/**
 * All three counts are positive, so every kind draws a row; the 132 defaulters give a large count
 * to show in the confirm estimate.
 */
internal fun previewQuickSendState(canSend: Boolean = true) = QuickSendState(
    isLoading = false,
    counts = mapOf(
        QuickSendKind.Birthdays to 2,
        QuickSendKind.Absentees to 14,
        QuickSendKind.Defaulters to 132,
    ),
    devices = previewQuickSendDevices(canSend),
    today = "2026-08-04",
)

/**
 * Light theme with a paired phone: three enabled rows and no warning.
 */
@Preview(widthDp = 400, heightDp = 420)
@Composable
private fun QuickSendCardPreview() {
    AppTheme(darkTheme = false) {
        QuickSendCardContent(
            state = previewQuickSendState(canSend = true),
            onIntent = {},
            onOpenSetup = {},
        )
    }
}

/** The no-phone-paired state. */
@Preview(widthDp = 400, heightDp = 460)
@Composable
private fun QuickSendCardNoPhonePreview() {
    // With canSend false, the amber warning row shows above disabled rows.
    AppTheme(darkTheme = false) {
        QuickSendCardContent(
            state = previewQuickSendState(canSend = false),
            onIntent = {},
            onOpenSetup = {},
        )
    }
}

@Preview(widthDp = 400, heightDp = 420)
@Composable
private fun QuickSendCardDarkPreview() {
    // The same paired-phone state in dark theme, to check the tint containers against a dark
    // surface.
    AppTheme(darkTheme = true) {
        QuickSendCardContent(
            state = previewQuickSendState(canSend = true),
            onIntent = {},
            onOpenSetup = {},
        )
    }
}

// --- Font scale ---

@FontScalePreviews
@Composable
private fun QuickSendCardFontScalePreview() {
    // FontScalePreviews draws the card at several font scales, where FlowRow may wrap the count
    // pill under the title.
    AppTheme(darkTheme = false) {
        QuickSendCardContent(
            state = previewQuickSendState(canSend = true),
            onIntent = {},
            onOpenSetup = {},
        )
    }
}
