/*
 * Produces the text and layout pieces for the SMS wording setup screen and a sample state to
 * preview it with. The per-event default body is the reference point: the card header compares the
 * current body against it to decide whether to offer a reset, and the hint explains which field
 * fills each numbered slot in that body. Both per-event mappings cover every NotificationEvent
 * with an exhaustive when, so a new event must be added to each before the code compiles.
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.SmsDevice
import online.renlenex.app.domain.model.SmsDevices
import online.renlenex.app.theme.rowChipFitsInline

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
        loading = false,
        smsDevices = SmsDevices(devices, 16, 162),
        smsTemplateDrafts = mapOf(
            NotificationEvent.INVOICE_DUE to
                "Dear Parent, fees of Rs {{2}} for {{1}} are due by {{3}}. " +
                    "- Sunrise Public School",
            NotificationEvent.ABSENCE_ALERT to
                "{{1}} was marked absent today, {{2}}. - Sunrise Public School",
        ),
    )
}
