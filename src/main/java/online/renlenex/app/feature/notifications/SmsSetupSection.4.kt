/*
 * Provides the Compose UI for pairing an Android phone as an SMS forwarder, plus helpers for the
 * pairing link, the server address and SMS length. PairPhoneDialog reads a
 * NotificationSettingsState and reports every edit, confirm and dismiss as a
 * NotificationSettingsIntent, so it holds no state of its own. PairedPhoneDialog takes plain
 * values, shows the token, server and setup steps, and draws a QR code of pairingPayload built
 * from the same server and token. The segment counter and server-address helper are pure string
 * functions.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.network.defaultApiBaseUrl
import online.renlenex.app.ui.component.AlertDialogV2

@Composable
fun PairPhoneDialog(state: NotificationSettingsState, onIntent: (NotificationSettingsIntent) -> Unit) {
    // Confirm is enabled only while the device name has non-whitespace text and no pairing request
    // is running, which keeps a second confirm from being sent mid-request. Dismissing by the
    // outside-tap path or by Cancel sends the same PairDismissed intent.
    AlertDialogV2(
        onDismissRequest = { onIntent(NotificationSettingsIntent.PairDismissed) },
        confirmButton = {
            val canGo = state.pairDeviceNameInput.isNotBlank() && !state.pairing
            TextButton(
                onClick = { onIntent(NotificationSettingsIntent.PairConfirmClicked) },
                enabled = canGo
            ) { Text(LocalI18n.current["common.doneImmediateOkGotIt"]) }
        },
        dismissButton = {
            TextButton(onClick = { onIntent(NotificationSettingsIntent.PairDismissed) }) {
                Text(LocalI18n.current["common.commonCancel"])
            }
        },
        title = { Text("Pair an Android phone") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                // The field is controlled: its value comes only from state, so typed text shows
                // only after the handler of PairDeviceNameInputChanged writes it back into
                // pairDeviceNameInput.
                OutlinedTextField(
                    value = state.pairDeviceNameInput,
                    onValueChange = { onIntent(NotificationSettingsIntent.PairDeviceNameInputChanged(it)) },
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
            TextButton(onClick = onDismiss) { Text(LocalI18n.current["common.doneImmediateOkGotIt"]) }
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
            // Keyed on both inputs, so the payload is re-encoded only when the server or token
            // changes, not on every recomposition. A null result takes the placeholder branch.
            val matrix = remember(serverUrl, token) { QrCode.encode(pairingPayload(serverUrl, token)) }
            if (matrix != null) {
                val n = matrix.size
                Canvas(modifier = Modifier.size(160.dp)) {
                    // The side is split into n plus two equal cells, and each module is shifted by
                    // one cell, leaving a one-cell margin on every side that the white Surface
                    // fills. For example, with n = 25 and a 480 px canvas, each cell is 480 / 27 ≈
                    // 17.8 px. Both loops run to matrix.size, so the matrix is taken to be square
                    // and indexed row first.
                    val cell = size.width / (n + 2) // +2 for a quiet-zone border
                    for (y in 0 until n) {
                        for (x in 0 until n) {
                            // Only true modules are painted black; false ones stay as the white
                            // background.
                            if (matrix[y][x]) {
                                drawRect(
                                    color = Color.Black,
                                    topLeft = Offset((x + 1) * cell, (y + 1) * cell),
                                    size = Size(cell, cell)
                                )
                            }
                        }
                    }
                }
            } else {
                // The placeholder keeps the 160 dp footprint so the card's layout does not shift
                // when encoding fails.
                Box(Modifier.size(160.dp), contentAlignment = Alignment.Center) {
                    Text("No QR", style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error)
                }
            }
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
