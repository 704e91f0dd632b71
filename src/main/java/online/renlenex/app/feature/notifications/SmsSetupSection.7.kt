/*
 * Builds the Compose pieces of the SMS notification settings: a row for one paired device with an
 * unpair button, a card per SMS event for editing its message body, and a dialog for pairing a
 * phone. None of them keep their own state. Each one reads from NotificationSettingsState and
 * reports every edit or button press through the onIntent callback. On-screen values change only
 * after the state holder handles the intent and passes back new state.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import renlenex.app.shared.generated.resources.*
import online.renlenex.app.domain.model.SmsDevice
import online.renlenex.app.ui.component.AppPanelCard
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.TextButtonV2
import org.jetbrains.compose.resources.stringResource

/**
 * Shows one device's label and status chip, with an unpair button at the end. The caller owns the
 * unpairing flag and the action.
 */
@Composable
private fun DeviceRow(
    device: SmsDevice,
    isUnpairing: Boolean,
    onUnpair: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the text column take whatever width the button leaves, so a long label
        // never pushes the unpair button off the row.
        Column(modifier = Modifier.weight(1f)) {
            // FlowRow lets the status chip wrap below the label when both do not fit on one line,
            // instead of squeezing the label.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = device.label,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                DeviceStatusChip(device)
            }
        }
        // Disabled while isUnpairing is true, so a second unpair request cannot be sent while one
        // is still in progress.
        TextButtonV2(
            onClick = onUnpair,
            enabled = !isUnpairing,
        ) {
            Text(stringResource(Res.string.notif_sms_unpair))
        }
    }
}

/**
 * Shows one card per entry in state.smsBodies, in that collection's order. Each card has a header,
 * a variable hint, an editable body and a segment count.
 */
@Composable
fun SmsWordingCard(
    state: NotificationSettingsState,
    onIntent: (NotificationSettingsIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Each entry is destructured into its event and current body. The event picks the
        // suggestion and the hint, and it is sent back with every change.
        state.smsBodies.forEach { (event, body) ->
            AppPanelCard {
                Column(modifier = Modifier.padding(16.dp)) {
                    // "Use default" sends the same smsBodySuggestion text that the field shows as
                    // its placeholder, so the placeholder text becomes the actual body.
                    WordingCardHeader(
                        event = event,
                        body = body,
                        onUseDefault = {
                            onIntent(NotificationSettingsIntent.SmsBodyChanged(event, smsBodySuggestion(event)))
                        },
                    )
                    Text(
                        text = smsVariableHint(event),
                        style = MaterialTheme.typography.labelSmall,
                        color = scheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 2.dp, bottom = 10.dp),
                    )
                    // The field always shows body from state. Each keystroke becomes a
                    // SmsBodyChanged intent, and the text updates only when new state arrives.
                    AppTextField(
                        value = body,
                        onValueChange = { onIntent(NotificationSettingsIntent.SmsBodyChanged(event, it)) },
                        placeholder = smsBodySuggestion(event),
                        singleLine = false,
                    )
                    Spacer(Modifier.height(6.dp))
                    // Bodies that need more than one SMS segment are flagged in the error colour.
                    Text(
                        text = segmentLabel(body),
                        style = MaterialTheme.typography.labelSmall,
                        color = if (smsSegments(body) > 1) scheme.error else scheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Collects a label and phone number for pairing. Both fields are bound to pairLabel and pairPhone
 * in state.
 */
@Composable
private fun PairPhoneDialog(
    state: NotificationSettingsState,
    onIntent: (NotificationSettingsIntent) -> Unit,
) {
    // Tapping outside the dialog and pressing cancel both send PairDismissed, so the state holder
    // handles a single close path.
    AlertDialog(
        onDismissRequest = { onIntent(NotificationSettingsIntent.PairDismissed) },
        confirmButton = {
            TextButtonV2(
                onClick = { onIntent(NotificationSettingsIntent.PairConfirmed) },
                enabled = !state.isPairing,
            ) {
                // Confirm sends PairConfirmed and is disabled while state.isPairing is true, so
                // the same pairing cannot be submitted twice at once.
                Text(stringResource(Res.string.profile_edit_save))
            }
        },
        dismissButton = {
            TextButtonV2(
                onClick = { onIntent(NotificationSettingsIntent.PairDismissed) },
            ) {
                Text(stringResource(Res.string.common_cancel))
            }
        },
        title = { Text(stringResource(Res.string.notif_sms_pair_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                AppTextField(
                    value = state.pairLabel,
                    onValueChange = { onIntent(NotificationSettingsIntent.PairLabelChanged(it)) },
                    label = stringResource(Res.string.notif_sms_pair_label),
                    placeholder = stringResource(Res.string.notif_sms_pair_label_hint),
                    singleLine = true,
                )
                // Single-line text entry, like the label field; the value is passed through
                // exactly as typed.
                AppTextField(
                    value = state.pairPhone,
                    onValueChange = { onIntent(NotificationSettingsIntent.PairPhoneChanged(it)) },
                    label = stringResource(Res.string.notif_sms_pair_phone),
                    placeholder = stringResource(Res.string.notif_sms_pair_phone_hint),
                    singleLine = true,
                )
                Text(
                    text = stringResource(Res.string.notif_sms_pair_future_hint),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
    )
}
