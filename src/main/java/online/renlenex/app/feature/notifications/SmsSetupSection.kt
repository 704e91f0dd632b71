/*
 * Renders the SMS sending-phones section of notification settings: a header, a card listing each
 * paired phone with its usage today and an Online/Offline badge, a pair button, and notes on
 * capacity and queued messages. Everything shown is read from NotificationSettingsState, and the
 * only user action is passed out as a PairClicked intent through onIntent, so the section keeps no
 * state of its own. PairState models a pairing flow that moves from Idle through Minting to either
 * Showing a QR token or Failed with a message.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppPanelCardV2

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
            if (state.devices.empty) {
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
                    // Both conditions must hold. A phone whose status is "online" but that is not
                    // accepting still shows Offline in error colours. The status check is an exact
                    // string match.
                    val ok = d.status == "online" && d.accepting
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.PhoneAndroid, null, tint = scheme.onSurfaceVariant, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(12.dp))
                        // Weight 1f lets the text column take the remaining width, pushing the
                        // badge to the row's end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(d.label, fontWeight = FontWeight.SemiBold)
                            // For example, 40 used out of a cap of 100 reads "40/100 used today".
                            Text(
                                "${d.usedToday}/${d.capToday} used today",
                                style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
                            )
                        }
                        DeviceBadge(text = presence(ok), containerColor = if (ok) scheme.primaryContainer else scheme.errorContainer, contentColor = if (ok) scheme.onPrimaryContainer else scheme.onErrorContainer)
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
