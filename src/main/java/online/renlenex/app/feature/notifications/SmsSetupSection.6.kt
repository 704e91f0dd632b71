/*
 * Renders the SMS devices card, which lists paired phones with a per-row unpair action or shows a
 * waiting-queue message when none are paired, and forwards user actions as intents. The rest of
 * the file holds previews for this card, for SmsWordingCard and for PairPhoneDialog, in light and
 * dark themes, at several font scales and with an empty device list. The card reads only
 * state.devices.devices and state.unpairingId and never changes state itself; every change goes
 * through the caller's onIntent.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * The card is stateless, so recomposition with a new state is the only way its rows change, for
 * example when unpairingId is set or cleared.
 */
@Composable
fun SmsDevicesCard(
    state: NotificationSettingsState,
    onIntent: (NotificationSettingsIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    AppPanelCard {
        // An empty list takes this branch, so no rows and no dividers are drawn.
        if (state.devices.devices.isEmpty()) {
            Text(
                text = "No phone paired yet. Messages you send will wait in the queue until one is.",
                modifier = Modifier.padding(16.dp),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // Because the divider is skipped at index 0, it is drawn only between rows: three
            // devices give two dividers, and one device gives none.
            state.devices.devices.forEachIndexed { index, device ->
                // Separate consecutive device rows with a faint divider.
                if (index > 0) {
                    HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.5f))
                }
                // isUnpairing is true only for rows whose id equals state.unpairingId. The click
                // captures device.id, so the intent names the row that was tapped.
                DeviceRow(
                    device = device,
                    isUnpairing = state.unpairingId == device.id,
                    onUnpair = { onIntent(NotificationSettingsIntent.UnpairClicked(device.id)) },
                )
            }
        }
    }
}

@Preview(widthDp = 400, heightDp = 620)
@Composable
private fun SmsDevicesCardPreview() {
    // This preview and the next one differ only in useDarkTheme.
    AppTheme(useDarkTheme = false) {
        SmsDevicesCard(
            state = state(),
            onIntent = {},
        )
    }
}

@Preview(widthDp = 400, heightDp = 620)
@Composable
private fun SmsDevicesCardDarkPreview() {
    AppTheme(useDarkTheme = true) {
        SmsDevicesCard(
            state = state(),
            onIntent = {},
        )
    }
}

/**
 * This preview passes an empty device list so the empty-state text branch is rendered, which is
 * why it uses a shorter canvas.
 */
@Preview(widthDp = 400, heightDp = 400)
@Composable
private fun SmsDevicesCardEmptyPreview() {
    AppTheme(useDarkTheme = false) {
        SmsDevicesCard(
            state = state(devices = emptyList()),
            onIntent = {},
        )
    }
}

@FontScalePreviews
@Composable
private fun SmsDevicesCardFontScalePreview() {
    AppTheme(useDarkTheme = false) {
        SmsDevicesCard(
            state = state(),
            onIntent = {},
        )
    }
}

/**
 * The wording card previews always pass expanded = true with a fixed tooltip string.
 */
@Preview(widthDp = 400, heightDp = 900)
@Composable
private fun SmsWordingCardPreview() {
    AppTheme(useDarkTheme = false) {
        SmsWordingCard(
            state = state(),
            expanded = true,
            persistenceTooltip = "tip",
            onIntent = {},
        )
    }
}

@FontScalePreviews
@Composable
private fun SmsWordingCardFontScalePreview() {
    AppTheme(useDarkTheme = false) {
        SmsWordingCard(
            state = state(),
            expanded = true,
            persistenceTooltip = "tip",
            onIntent = {},
        )
    }
}

/**
 * The two dialog previews cover loaded = false with no phoneLink, and loaded = true with a
 * QrPayload.
 */
@Preview(widthDp = 400, heightDp = 520)
@Composable
private fun PairPhoneDialogPreview() {
    AppTheme(useDarkTheme = false) {
        PairPhoneDialog(loaded = false, phoneLink = null, onIntent = {}, onDismiss = {})
    }
}

@Preview(widthDp = 400, heightDp = 560)
@Composable
private fun PairedPhoneDialogPreview() {
    AppTheme(useDarkTheme = false) {
        PairPhoneDialog(
            loaded = true,
            phoneLink = QrPayload(token = "token", host = "sms.example"),
            onIntent = {},
            onDismiss = {},
        )
    }
}

@FontScalePreviews
@Composable
private fun PairedPhoneDialogFontScalePreview() {
    AppTheme(useDarkTheme = false) {
        PairPhoneDialog(
            loaded = true,
            phoneLink = QrPayload(token = "token", host = "sms.example"),
            onIntent = {},
            onDismiss = {},
        )
    }
}
