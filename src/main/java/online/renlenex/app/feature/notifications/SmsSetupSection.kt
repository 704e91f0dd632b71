/*
 * Renders the SMS sending-phones section of notification settings: a header, a card listing each
 * paired phone with its usage today and an Online/Offline badge, a pair button, and notes on
 * capacity and queued messages. Everything shown is read from NotificationSettingsState, and the
 * only user action is passed out as a PairClicked intent through onIntent, so the section keeps no
 * state of its own. PairState models a pairing flow that moves from Idle through Minting to either
 * Showing a QR token or Failed with a message.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import io.github.alexzhirkevich.qrose.rememberQrCodePainter
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import online.renlenex.app.core.network.defaultApiBaseUrl
import online.renlenex.app.core.util.isoToLocalDateTime
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.SmsDevice
import online.renlenex.app.domain.model.SmsDevices
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppKvRow
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTextBox
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.PanelCardTone
import online.renlenex.app.ui.component.TextButtonV2

private val QR_SIZE = 200.dp

/** Characters in one SMS segment (GSM-7 single vs. concatenated). */
private const val SMS_SINGLE = 160
/**
 * Under GSM-7, each part of a split message loses 7 characters to the joining header. So a
 * 161-character text needs two parts of up to 153 characters.
 */
private const val SMS_CONCATENATED = 153

/**
 * Muted small title with a 4dp start inset, used above the card.
 */
@Composable
private fun SmsSectionHeader(title: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Medium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(start = 4.dp),
    )
}

@Composable
fun SmsDevicesCard(state: NotificationSettingsState, onIntent: (NotificationSettingsIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SmsSectionHeader("Sending phones")
        Text(
            "Messages go out from these phones' SIMs. Leave one charging and online at school.",
            style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 0.dp, top = 2.dp, end = 0.dp, bottom = 12.dp),
        )
        AppPanelCardV2 {
            // With no devices, the card shows a single placeholder row in place of the list.
            if (state.devices.devices.isEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.PhoneAndroid, null, tint = scheme.onSurfaceVariant, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text("No phone set up yet", fontWeight = FontWeight.SemiBold)
                        Text(
                            "Add an old phone to start sending SMS to parents.",
                            style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
                        )
                    }
                }
            } else {
                // A divider goes before every row except the first, so 3 phones get 2 dividers.
                state.devices.devices.forEachIndexed { index, d ->
                    if (index > 0) HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.4f))
                    DeviceRow(d, isUnpairing = state.unpairingId == d.id) {
                        onIntent(NotificationSettingsIntent.UnpairClicked(d.id))
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        AppButton(
            "Pair a phone",
            { onIntent(NotificationSettingsIntent.PairClicked) },
            Modifier.widthIn(max = 260.dp),
        )
        // The combined total appears only with two or more phones, since a single phone's row
        // already shows its own usage and cap.
        if (state.devices.devices.size > 1) {
            Spacer(Modifier.height(10.dp))
            Text(
                "Total capacity today: ${state.devices.remainingToday} messages",
                style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
            )
        }
        // The queue note appears only when messages are waiting. It turns error-coloured when
        // hasSendingPhone is false.
        if (state.devices.queued > 0) {
            Spacer(Modifier.height(6.dp))
            Text(
                "${state.devices.queued} message(s) waiting in the queue.",
                style = MaterialTheme.typography.bodySmall,
                color = if (state.devices.hasSendingPhone) scheme.onSurfaceVariant else scheme.error,
            )
        }
    }
}

/**
 * Turns the combined online-and-accepting flag into the badge label.
 */
private fun presence(onlineAndAccepting: Boolean): String = if (onlineAndAccepting) "Online" else "Offline"

private sealed interface PairState {
    data object Idle : PairState
    data object Minting : PairState
    data class Showing(val qr: QrToken) : PairState
    data class Failed(val message: String) : PairState
}

// Draws one paired SMS device with its status lines and its unpair button.
@Composable
private fun DeviceRow(
    device: SmsDevice, isUnpairing: Boolean, onUnpair: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A null content description marks the icon as decorative. The 2dp top padding shifts it
        // down because the row aligns its children to the top.
        Icon(Icons.Outlined.PhoneAndroid, null, Modifier.size(20.dp).padding(top = 2.dp), tint = scheme.onSurfaceVariant)
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives this column all the width left after the icon, spacers and button, so
        // long text wraps instead of pushing the button out.
        Column(Modifier.weight(1f)) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                Text(device.label, fontWeight = FontWeight.SemiBold)
                DeviceStatusChip(device)
            }
            Spacer(Modifier.height(2.dp))
            // The values are read straight from the device, not computed here. For example, 12, 50
            // and 38 give "12 of 50 sent today · 38 left".
            Text(
                "${device.sentToday} of ${device.dailyCap} sent today · ${device.remainingToday} left",
                style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
            )
            // Says whether the device can be woken by push or falls back to asking every 30 seconds.
            if (device.enabled && device.lastSeenAt != null) {
                // The non-wakeable case is drawn in the error color so it stands out.
                Text(
                    if (device.canBeWoken) "Woken by push · checks in every 30 min" else "Asking every 30 seconds · update the app on this phone",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (device.canBeWoken) scheme.onSurfaceVariant else scheme.error,
                )
            }
            // Empty or whitespace-only numbers are hidden.
            if (device.devicePhone.isNotBlank()) {
                Text(
                    device.devicePhone, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // isUnpairing is passed through as isLoading. fullWidth false keeps the button at its own
        // width beside the column.
        AppButton(
            "Unpair", onUnpair, Modifier.heightIn(min = 36.dp), variant = AppButtonVariant.Secondary,
            isLoading = isUnpairing, fullWidth = false,
        )
    }
}

/** Shows whether a device is disabled, has never checked in, or is online. */
@Composable
private fun DeviceStatusChip(device: SmsDevice) {
    val tints = MaterialTheme.extendedColors.tints
    // Branch order matters: disabled is checked first, so a disabled device that never checked in
    // still shows "Disabled". A device that checked in reads "Online" only while its last check-in
    // is within two of its check-in periods and it has texts left today; otherwise "Offline".
    when {
        !device.enabled -> {
            AppGreyTag(label = "Disabled")
        }
        device.lastSeenAt == null -> {
            AppTag(
                label = "Never checked in",
                container = tints.amber.colorContainer,
                onContainer = tints.amber.onColorContainer,
            )
        }
        else -> {
            val seen = isoToLocalDateTime(device.lastSeenAt, TimeZone.UTC)?.toInstant(TimeZone.UTC)
            val period = if (device.canBeWoken) 30.minutes else 30.seconds
            val onlineAndAccepting = seen != null && Clock.System.now() - seen <= period * 2 && device.remainingToday > 0
            AppTag(
                label = presence(onlineAndAccepting),
                container = if (onlineAndAccepting) tints.teal.colorContainer else MaterialTheme.colorScheme.errorContainer,
                onContainer = if (onlineAndAccepting) tints.teal.onColorContainer else MaterialTheme.colorScheme.onErrorContainer,
            )
        }
    }
}

/**
 * Shown word for word under the wording heading; the {{1}}, {{2}} tokens are literal text here,
 * not substituted.
 */
private const val WORDING_HELP =
    "Write these however you like — nobody has to approve them. " +
        "Use {{1}}, {{2}} for the details the app fills in."

/**
 * The text of each message, one card per sendable event, with a button to save the wording.
 */
@Composable
fun SmsWordingCard(
    state: NotificationSettingsState,
    onIntent: (NotificationSettingsIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Column {
        SmsSectionHeader(title = "Message wording")
        Text(
            text = WORDING_HELP,
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
        )
        // One card per sendable event.
        NotificationEvent.sendable.forEach { event ->
            val body = state.smsBodies[event].orEmpty()
            // When smsBodies has no entry for an event, body is empty, so the box shows
            // the event's suggested wording as its placeholder instead of real text.
            AppPanelCardV2 {
                // Events marked alertWorthy get a red "alert" tag, and all others get a green
                // "notice" tag.
                AppKvRow(
                    label = event.label,
                    value = smsVariableHint(event),
                    leading = if (event.alertWorthy) "alert" else "notice",
                    leadingTone = if (event.alertWorthy) PanelCardTone.RED else PanelCardTone.GREEN,
                )
                // The box only shows what state holds. A typed character appears once the
                // SetSmsBody intent comes back as a new smsBodies value; maxLines limits visible
                // lines, not length.
                AppTextBox(
                    value = body,
                    placeholder = smsBodySuggestion(event),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    onValueChange = { typed ->
                        onIntent(
                            NotificationSettingsIntent.SmsBodyChanged(event, typed),
                        )
                    },
                    keyboardType = KeyboardType.Text,
                    capitalization = KeyboardCapitalization.Sentences,
                    maxLines = 3,
                )
            }
            // Runs after every card, including the last, so it also separates the final card from
            // the save button.
            Spacer(Modifier.height(12.dp))
        }
        // The label reads "Saved" only while bodiesSaved is true, and the spinner follows
        // isSavingBodies.
        AppButton(
            text = if (state.bodiesSaved) "Saved" else "Save wording",
            onClick = { onIntent(NotificationSettingsIntent.SaveSmsBodies) },
            loading = state.isSavingBodies,
            modifier = Modifier.widthIn(max = 260.dp),
        )
    }
}

@Composable
fun PairPhoneDialog(state: NotificationSettingsState, onIntent: (NotificationSettingsIntent) -> Unit) {
    // Confirm is enabled only while the device name has non-whitespace text and no pairing request
    // is running, which keeps a second confirm from being sent mid-request. Dismissing by the
    // outside-tap path or by Cancel sends the same PairDismissed intent.
    AlertDialogV2(
        onDismissRequest = { onIntent(NotificationSettingsIntent.PairDismissed) },
        confirmButton = {
            val canGo = state.pairLabel.isNotBlank() && !state.isPairing
            TextButton(
                onClick = { onIntent(NotificationSettingsIntent.PairConfirmed) },
                enabled = canGo
            ) { Text("Pair") }
        },
        dismissButton = {
            TextButton(onClick = { onIntent(NotificationSettingsIntent.PairDismissed) }) {
                Text("Cancel")
            }
        },
        title = { Text("Pair an Android phone") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                // The field is controlled: its value comes only from state, so typed text shows
                // only after the handler of PairLabelChanged writes it back into pairLabel.
                OutlinedTextField(
                    value = state.pairLabel,
                    onValueChange = { onIntent(NotificationSettingsIntent.PairLabelChanged(it)) },
                    label = { Text("Name this phone (e.g. \"Asha — SIM 1\")") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Text(
                    "You get a token to enter in the Renlenex SMS Forwarder app (it also " +
                        "accepts the whole pairing link on its Home screen).",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    )
}

/**
 * Every close path, whether the dismiss request or the confirm button, calls the same onDismiss,
 * so the caller alone decides what closing clears.
 */
@Composable
fun PairedPhoneDialog(token: String, deviceLabel: String, serverHint: String, onDismiss: () -> Unit) {
    AlertDialogV2(
        onDismissRequest = onDismiss,
        confirmButton = {
            pairedPhoneDialogButton(onDismiss)
        },
        title = { Text("Almost done — install & set up on $deviceLabel") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // A blank token shows a hint instead of an empty line. The QR below is still
                // built, with an empty token value in its payload.
                Text(token.ifBlank { "Regenerate a token above to show it again." }, style = MaterialTheme.typography.bodyLarge)
                Text(
                    "Renlenex server: $serverHint",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary
                )
                Text(
                    "1. Install the Renlenex SMS Forwarder APK on the phone (openable from this link on it).\n" +
                        "2. Open it → Home screen → paste the pairing link above into \"Pairing link\" → \"Set up\"" +
                        " (this fills in the server for you).\n" +
                        "3. Set it to forward SMS.\n" +
                        "4. Back here, the phone appears in Connected devices automatically.",
                    style = MaterialTheme.typography.bodyMedium
                )
                Text("Or, by hand: paste this token into the app's Token field and enter the server:",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

                // The QR carries serverHint and token, the same values shown as text above, so
                // scanning and typing by hand give the phone identical settings.
                PairingQr(serverHint, token)
            }
        }
    )
}

@Composable
private fun PairingQr(serverUrl: String, token: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.White
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            PairingQrContent(serverUrl, token)
        }
    }
}

/**
 * The string encoded into the pairing QR: a custom URI scheme carrying the
 * server (without a trailing slash) and the auth token.
 */
fun pairingPayload(serverUrl: String, token: String): String =
    "renlenex-sms://pair?server=${serverUrl.trimEnd('/')}&token=$token"

/**
 * Shows a small caption above a rounded, full-width value box. With monospace set, the value
 * switches to the smaller bodySmall style and a fixed-width font.
 */
@Composable
private fun LabelledValue(label: String, value: String, monospace: Boolean = false) {
    val scheme = MaterialTheme.colorScheme
    Column {
        Text(label, style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant)
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = scheme.surfaceContainerHigh
        ) {
            Text(
                value,
                style = if (monospace) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                fontFamily = if (monospace) FontFamily.Monospace else FontFamily.Default,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 8.dp)
            )
        }
    }
}

/**
 * The Renlenex server address a paired phone should type into the forwarder app:
 * the API base URL without trailing slashes and without its `/api/v1` suffix,
 * so the phone gets the server root.
 */
fun gatewayServerAddress(apiBaseUrl: String = defaultApiBaseUrl()): String =
    apiBaseUrl.trimEnd('/').removeSuffix("/api/v1")

/**
 * Number of SMS segments a body takes: none when empty, one up to 160
 * characters, otherwise concatenated segments of 153 characters each.
 */
fun smsSegments(body: String): Int = when {
    // The empty case is checked first so it returns zero segments instead of falling into the
    // division below.
    body.isEmpty() -> 0
    // Up to 160 characters fits one segment. Longer bodies are split into 153-character parts and
    // the count is rounded up: 161 characters gives (161 + 152) / 153 = 2, 306 still gives 2, and
    // 307 gives 3. Length is counted in UTF-16 chars.
    body.length <= 160 -> 1
    else -> (body.length + 153 - 1) / 153
}

/**
 * The count comes from smsSegments, and zero reads "Empty" whatever the length. For example, a
 * 200-character body that smsSegments splits into 2 gives "200 characters · 2 SMS per parent".
 */
fun segmentLabel(body: String): String {
    val n = smsSegments(body)
    return when (n) {
        0 -> "Empty"
        1 -> "${body.length} characters · 1 SMS"
        else -> "${body.length} characters · $n SMS per parent"
    }
}

/** Title and the reset pill. The pill exists only to undo an edit, so it
 * disappears once the box already reads default. */
@Composable
private fun WordingCardHeader(event: NotificationEvent, body: String, onUseDefault: () -> Unit) {
    // Both sides are trimmed, so an edit that only adds leading or trailing whitespace still
    // counts as default and keeps the button hidden.
    val differs = body.trim() != smsBodySuggestion(event).trim()
    // The title takes a modifier so the Row branch can give it weight while the Column branch
    // passes a plain Modifier.
    val title: @Composable (Modifier) -> Unit = { modifier ->
        Text(text = event.name, modifier = modifier)
    }
    val action: @Composable () -> Unit = {
        TextButton(onClick = onUseDefault) {
            Text("Reset to default")
        }
    }

    // When rowChipFitsInline returns true, the title and button share one line; otherwise they
    // stack with a 6dp gap.
    if (rowChipFitsInline()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the title all the width the button leaves free, which pushes the
            // button to the end of the row.
            title(Modifier.weight(1f))
            if (differs)
                action()
        }
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            title(Modifier)
            if (differs)
                action()
        }
    }
}

/** Absences and overdue fees are tagged as alerts in the wording card; the rest are notices. */
private val NotificationEvent.alertWorthy: Boolean
    get() = this == NotificationEvent.ABSENCE_ALERT || this == NotificationEvent.OVERDUE_REMINDER

/** Plain-language map from each numbered slot to the field it carries. */
private fun smsVariableHint(event: NotificationEvent): String = when (event) {
    NotificationEvent.INVOICE_DUE ->
        "{{1}} student · {{2}} amount · {{3}} due date · {{school}} your school's name"
    NotificationEvent.PAYMENT_RECEIPT ->
        "{{1}} student · {{2}} amount paid · {{3}} receipt no · {{4}} balance · " +
            "{{5}} payment date · {{school}} your school's name"
    NotificationEvent.OVERDUE_REMINDER ->
        "{{1}} student · {{2}} amount due · {{school}} your school's name"
    NotificationEvent.ABSENCE_ALERT ->
        "{{1}} student · {{2}} date · {{school}} your school's name"
    NotificationEvent.ANNOUNCEMENT ->
        "{{1}} school name · {{2}} the message you type"
    NotificationEvent.BIRTHDAY ->
        "{{1}} student · {{2}} school name"
}

/** The default body for each event, which the reset pill compares against. */
private fun smsBodySuggestion(event: NotificationEvent): String = when (event) {
    NotificationEvent.INVOICE_DUE ->
        "Dear Parent, fees of Rs {{2}} for {{1}} are due by {{3}}. - {{school}}"
    NotificationEvent.PAYMENT_RECEIPT ->
        "Received Rs {{2}} for {{1}} on {{5}}. Receipt {{3}}. Balance Rs {{4}}. " +
            "Thank you. - {{school}}"
    NotificationEvent.OVERDUE_REMINDER ->
        "Reminder: Rs {{2}} is outstanding for {{1}}. Please clear it at the school " +
            "office. - {{school}}"
    NotificationEvent.ABSENCE_ALERT ->
        "{{1}} was marked absent today, {{2}}. Please contact the school if this is " +
            "unexpected. - {{school}}"
    // Here slot 1 carries the school name rather than {{school}}, and BIRTHDAY likewise puts the
    // school name in {{2}}, matching their hints.
    NotificationEvent.ANNOUNCEMENT -> "{{1}}: {{2}}"
    NotificationEvent.BIRTHDAY ->
        "Wishing {{1}} a very happy birthday! - {{2}}"
}

/** Sample state with three devices and two custom SMS wordings. */
fun previewSmsSetupState(): NotificationSettingsState {
    // The third device omits the final argument, so it relies on that parameter's default.
    val devices = listOf(
        SmsDevice(1, "Front office", "+91 90000 00001", 100, true,  "2026-08-04T11:04:00Z", 38, true),
        SmsDevice(2, "Store room spare", "+91 90000 00002", 100, true,  "2026-08-04T11:03:00Z", 12, false),
        SmsDevice(3, "Principal phone", "+91 90000 00003", 100, true,  null,                  0),
    )
    return NotificationSettingsState(
        isLoading = false,
        devices = SmsDevices(devices, 16, 162),
        smsBodies = mapOf(
            NotificationEvent.INVOICE_DUE to
                "Dear Parent, fees of Rs {{2}} for {{1}} are due by {{3}}. " +
                    "- Sunrise Public School",
            NotificationEvent.ABSENCE_ALERT to
                "{{1}} was marked absent today, {{2}}. - Sunrise Public School",
        ),
    )
}

/** Body of the pair-phone dialog: a name and an optional number for the gateway phone. */
@Composable
private fun pairPhoneDialogContent(
    state: NotificationSettingsState,
    onIntent: (NotificationSettingsIntent) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            "Install the Ledgerly SMS Gateway app on the phone that will send messages, " +
                "then enter the details it shows you.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // Only the name field is tied to pairError; a non-null error both marks it invalid and
        // shows the message.
        AppTextField(
            value = state.pairLabel,
            onValueChange = { onIntent(NotificationSettingsIntent.PairLabelChanged(it)) },
            label = "Name this phone",
            placeholder = "Front office",
            isError = state.pairError != null,
            error = state.pairError,
        )
        // The number field never shows an error, so leaving it empty is always accepted here.
        AppTextField(
            value = state.pairPhone,
            onValueChange = { onIntent(NotificationSettingsIntent.PairPhoneChanged(it)) },
            label = "Its number (optional)",
            placeholder = "90000 00000",
            helper = "Parents will see this number, so it helps to record it.",
        )
    }
}

@Composable
private fun pairedPhoneDialogButton(onDismiss: () -> Unit) {
    // Done only calls onDismiss; whether the dialog closes is up to the caller.
    TextButtonV2(onClick = onDismiss) {
        Text("Done")
    }
}

@Composable
private fun pairedPhoneDialogTitle(deviceLabel: String) {
    Text("$deviceLabel is ready to pair")
}

/** Body of the paired-phone dialog: the QR code plus the values to type in by hand. */
@Composable
private fun pairedPhoneDialogContent(serverHint: String, token: String) {
    // Scrolling keeps the QR code, both values and the warning reachable on short screens.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "Open the Ledgerly SMS Gateway app on that phone and scan this.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // The same serverHint and token feed the QR code and the typed values below, so both
        // routes give the phone identical details.
        PairingQr(serverUrl = serverHint, token = token)
        Text(
            "Or type these in by hand:",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        LabelledValue(label = "Server address", value = serverHint, monospace = false)
        LabelledValue(label = "Pairing token", value = token, monospace = true)
        // Nothing in these composables stores the token, so once the dialog closes this UI cannot
        // show it again.
        Text(
            "This token is shown only once. If you lose it, pair the phone again " +
                "to get a new one.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
    }
}

// Draws the pairing payload for the given server and token as a scannable QR code.
@Composable
internal fun PairingQrContent(serverUrl: String, token: String) {
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // rememberQrCodePainter turns the string from pairingPayload into the image, so changing
        // either the server or the token changes the encoded data.
        Image(
            painter = rememberQrCodePainter(pairingPayload(serverUrl, token)),
            contentDescription = "Pairing QR code",
            modifier = Modifier.size(QR_SIZE),
        )
    }
}

/**
 * Shows an optional caption above a value. A null label drops the caption row, and monospace
 * switches the value from bodyMedium to a small fixed-width style.
 */
@Composable
private fun LabelledValueText(label: String?, value: String, monospace: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        if (label != null) {
            Text(label, style = MaterialTheme.typography.labelMedium)
        }
        Text(
            value,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            style = if (monospace) MaterialTheme.typography.bodySmall.copy(
                fontFamily = FontFamily.Monospace
            ) else MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Event title for a wording card, taken from the event's label; the modifier lets the caller size
 * or place it.
 */
@Composable
private fun WordingCardHeaderLabel(event: NotificationEvent, modifier: Modifier = Modifier) {
    Text(
        event.label,
        modifier = modifier,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * A compact secondary button that does not fill the width; it only forwards the click to
 * onUseDefault, so the caller performs the reset.
 */
@Composable
private fun WordingCardHeaderAction(onUseDefault: () -> Unit) {
    AppButton(
        "Use default",
        onClick = onUseDefault,
        variant = AppButtonVariant.Secondary,
        fullWidth = false,
        compact = true,
    )
}
