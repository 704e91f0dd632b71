/*
 * Compose building blocks for an SMS setup screen: a QR image of a pairing payload, a
 * caption-over-value text pair, and the header pieces of a per-event wording card. Each one is
 * stateless and gets its data and callbacks from the caller, so any state lives in the composables
 * that use them.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.github.alexzhirkevich.qrose.rememberQrCodePainter
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

/**
 * Fixed edge of the square QR image, shared by every call so the code always renders at one size.
 */
private val QR_SIZE = 180.dp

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
