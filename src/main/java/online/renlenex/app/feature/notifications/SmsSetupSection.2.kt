/*
 * Renders one SMS device as a row of a phone icon, a text column and an unpair button. The text
 * column shows today's sending against the daily cap, a wake-mode line and, when present, the
 * device's phone number. The caller owns the unpair state and passes it in through isUnpairing and
 * onUnpair.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SmsDevice
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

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
            ) { /* chips */ }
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
