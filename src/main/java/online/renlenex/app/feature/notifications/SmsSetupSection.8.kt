/*
 * Composables for the two gateway-phone pairing dialogs. The first dialog's body reads pairLabel,
 * pairPhone and pairError from NotificationSettingsState and sends every keystroke back as a
 * NotificationSettingsIntent, so the fields keep no state of their own. The second dialog's title,
 * body and Done button take plain values instead: the device label, the server hint and the token.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.TextButtonV2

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
            onValueChange = { onIntent(NotificationSettingsIntent.PairDialogNameChanged(it)) },
            label = "Name this phone",
            placeholder = "Front office",
            isError = state.pairError != null,
            error = state.pairError,
        )
        // The number field never shows an error, so leaving it empty is always accepted here.
        AppTextField(
            value = state.pairPhone,
            onValueChange = { onIntent(NotificationSettingsIntent.PairDialogNumberChanged(it)) },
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
