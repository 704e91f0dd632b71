/*
 * Private composables render the messaging home screen and the send-confirmation dialog with fixed
 * sample data and no-op callbacks; none shares state with another.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import online.renlenex.app.domain.model.SmsDevice
import online.renlenex.app.domain.model.SmsDevices
import kotlin.collections.listOf

@Composable
private fun messagingHomeBackground() {
    // The Box paints the theme's background colour behind the content.
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
        // The copy clears the pending send, the last result and both messages, leaving a device
        // summary of 16 sent today.
        MessagingHomeContent(
            previewState().copy(
                smsDevices = SmsDevices(sentToday = 16),
                pendingSend = null,
                lastSendResult = null,
                errorMessage = null,
                infoMessage = null,
            ),
            {},
            false,
            onSelectDevice = {},
        )
    }
}

@Composable
private fun sendConfirmAnnouncementPreview() {
    SendConfirmDialog(
        pending = PendingSend.Announcement(78),
        planLabel = "+91 90000 00001",
        devices = previewDevices(),
        onConfirm = {},
        onDismiss = {},
    )
}

@Composable
private fun sendConfirmFeeRemindersPreview() {
    // Asks for 300 fee reminders against one device whose reminder cap is 62, so the request
    // exceeds the cap.
    SendConfirmDialog(
        pending = PendingSend.FeeReminders(300),
        planLabel = "+91 90000 00001",
        devices = SmsDevices(
            devices = listOf(SmsDevice(id = 1, label = "Front office", senderNumber = "+91 90000 00001", batteryPercent = 38)),
            0,
            reminderCap = 62,
        ),
        onConfirm = {},
        onDismiss = {},
    )
}

@Composable
private fun sendConfirmAnnouncementAltPreview() {
    // Passes the same inputs as the first announcement preview.
    SendConfirmDialog(
        pending = PendingSend.Announcement(78),
        planLabel = "+91 90000 00001",
        devices = previewDevices(),
        onConfirm = {},
        onDismiss = {},
    )
}
