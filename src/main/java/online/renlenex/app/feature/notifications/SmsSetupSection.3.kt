/*
 * Draws the SMS parts of the notification settings screen: a section heading, a status chip for
 * one SMS device, and a card for editing message wording. The wording card holds no state of its
 * own. It reads bodies and save flags from NotificationSettingsState and reports every edit and
 * the save press through onIntent. Each keystroke sends SetSmsBody, while the button sends
 * SaveSmsBodies as a separate intent.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.SmsDevice
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppKvRow
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTextBox
import online.renlenex.app.ui.component.PanelCardTone

@Composable
private fun SmsSectionHeader(
    title: String,
) {
    // The small start padding is the only thing this wrapper adds to AppCardHeading.
    AppCardHeading(title = title, modifier = Modifier.padding(start = 2.dp))
}

/** Shows whether a device is disabled, has never checked in, or is online. */
@Composable
private fun DeviceStatusChip(device: SmsDevice) {
    val tints = MaterialTheme.extendedColors.tints
    // Branch order matters: disabled is checked first, so a disabled device that never checked in
    // still shows "Disabled". Any non-null lastSeenAt counts as "Online", however long ago it was.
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
            AppTag(
                label = "Online",
                container = tints.teal.colorContainer,
                onContainer = tints.teal.onColorContainer,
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
            // event.defaultBody as its placeholder instead of real text.
            AppPanelCardV2 {
                // Events marked alertWorthy get a red "alert" tag, and all others get a green
                // "notice" tag.
                AppKvRow(
                    label = event.label,
                    value = event.hint,
                    leading = if (event.alertWorthy) "alert" else "notice",
                    leadingTone = if (event.alertWorthy) PanelCardTone.RED else PanelCardTone.GREEN,
                )
                // The box only shows what state holds. A typed character appears once the
                // SetSmsBody intent comes back as a new smsBodies value; maxLines limits visible
                // lines, not length.
                AppTextBox(
                    value = body,
                    placeholder = event.defaultBody,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    onValueChange = { typed ->
                        onIntent(
                            NotificationSettingsIntent.SetSmsBody(event, typed),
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
