/*
 * Turns the error text of a failed send-log row into a headline, optional advice and optional
 * technical detail. sendFailure drops rows that did not fail or have no text, then hands the
 * trimmed text to parseSendFailure. That first tries exact texts from the legacy gateway, each
 * with fixed wording. Any other text is split at a trailing bracket, and its headline is looked up
 * in adviceFor. The advice strings are shared constants, so many headlines lead to the same next
 * step.
 */
package online.renlenex.app.feature.messaging

import online.renlenex.app.domain.model.NotificationLogItem

/** A send error: a short [headline], with optional [advice] and [technical] detail. */
data class SendFailure(
    val headline: String,
    val advice: String?,
    val technical: String?,
)

/**
 * Used by the legacy generic radio failure and by four headlines about carrier, modem or network
 * refusal.
 */
private const val CARRIER_REFUSED =
    "The SIM's SMS pack has most likely run out, or the operator has blocked " +
        "bulk messages from it. Check the gateway phone's balance and SMS pack, " +
        "then retry."
private const val FLIGHT_MODE = "Turn off flight mode on the gateway phone, then retry."
private const val NO_SIGNAL = "The gateway phone has no signal. Move it " +
    "somewhere with better coverage — waiting messages will go out on their own " +
    "once it is back."
private const val SEND_LIMIT =
    "Android or the operator has capped how many messages this phone may send. " +
        "It usually clears within the hour; if it keeps happening, lower the " +
        "phone's daily cap in Setup."
private const val BAD_TEXT = "The phone rejected the message text. Remove any " +
    "unusual characters or emoji and retry."
/**
 * The fallback advice for telephony, modem and Android-internal headlines, and for the legacy
 * no-response text.
 */
private const val RESTART_PHONE = "Restart the gateway phone, then retry."

/**
 * The failure cause behind this row, parsed from its error text; null when the
 * row did not fail or carries no error text.
 */
fun NotificationLogItem.sendFailure(): SendFailure? {
    // A status that is not a failure returns null even when the row carries error text.
    if (!status.isFailure) return null
    // Whitespace-only text counts as none, so the row falls through to null; otherwise the trimmed
    // text is parsed.
    error?.trim()?.takeIf { it.isNotEmpty() }?.let { return parseSendFailure(it) }
    return null
}

/**
 * Known legacy gateway reasons first; otherwise the text itself is the headline,
 * with a trailing "(detail)" split off as the technical detail.
 */
fun parseSendFailure(raw: String): SendFailure {
    // Exact legacy texts are tried before the bracket split, so "Radio off (flight mode?)" is not
    // broken into "Radio off" and "flight mode?".
    legacyGatewayFailure(raw)?.let { return it }
    // The last " (" is used: "Modem refused the message (code 42)" gives headline "Modem refused
    // the message" and detail "code 42".
    val open = raw.lastIndexOf(" (")
    // The split needs both a closing bracket at the end and a " (" after the first character;
    // otherwise the whole text is the headline and detail is null.
    val (headline, detail) = if (raw.endsWith(")") && open > 0) {
        raw.substring(0, open) to raw.substring(open + 2, raw.length - 1)
    } else {
        raw to null
    }
    // Advice appears only when the headline exactly matches a text known to adviceFor.
    return SendFailure(headline, adviceFor(headline), detail)
}

// Fixed reason texts written by the legacy gateway, mapped to a plain headline
// and advice; the raw text is kept as the detail.
private fun legacyGatewayFailure(raw: String): SendFailure? = when {
    // Matches are exact, so added spaces or a changed case fall through to the general parse; each
    // match keeps the raw text as its detail.
    raw == "Generic radio failure" ->
        SendFailure("Carrier refused the message", CARRIER_REFUSED, raw)
    raw == "No network service" -> SendFailure("No mobile network", NO_SIGNAL, raw)
    raw == "Radio off (flight mode?)" -> SendFailure("Phone's radio is off", FLIGHT_MODE, raw)
    raw == "Carrier/system SMS limit reached" ->
        SendFailure("Phone hit its SMS sending limit", SEND_LIMIT, raw)
    raw == "No response from radio" ->
        SendFailure("Phone's radio never answered", RESTART_PHONE, raw)
    raw == "Null PDU" -> SendFailure("Message could not be built", BAD_TEXT, raw)
    // "Send failed (code 7)" becomes headline "Send failed", detail "code 7" and no advice.
    raw.startsWith("Send failed (code ") ->
        SendFailure("Send failed", null, raw.removePrefix("Send failed (").removeSuffix(")"))
    else -> null
}

// What to do next for a known headline; null when there is no advice to give.
private fun adviceFor(headline: String): String? = when (headline) {
    "Carrier refused the message",
    "Modem refused the message",
    "Carrier does not allow this",
    "Mobile network rejected the message" -> CARRIER_REFUSED

    "No mobile network",
    "Phone's radio never answered",
    "Phone's radio was unavailable" -> NO_SIGNAL

    "Phone's radio is off",
    "Phone is in flight mode" -> FLIGHT_MODE

    "Phone hit its SMS sending limit" -> SEND_LIMIT

    "Message format rejected",
    "Message could not be built",
    "Message text could not be encoded" -> BAD_TEXT

    "Phone's telephony service crashed",
    "Send was cancelled on the phone",
    "Android internal error",
    "Phone retried and gave up",
    "Phone's modem failed",
    "Android system error",
    "Phone was not ready to send",
    "Phone does not support sending this" -> RESTART_PHONE

    "SIM is disabled",
    "SIM is not ready",
    "SIM could not be read",
    "SIM is restricted" -> "The gateway phone can't use its SIM. Reseat the " +
        "SIM and restart the phone, then retry."

    "No SIM in the phone" -> "Put the SIM back into the gateway phone, then retry."
    "SIM is locked" -> "The SIM is asking for its PIN. Unlock it on the gateway " +
        "phone, then retry."

    "Phone is out of memory" -> "Free up storage on the gateway phone, then retry."

    "SIM's message centre number is wrong" ->
        "Set the correct message centre (SMSC) number in the gateway phone's SMS " +
            "settings — the mobile operator can supply it."

    "Mobile network was busy" -> "The network was busy. Retry in a few minutes."
    "Mobile network error" -> "A temporary network problem. Retry in a few minutes."

    "No SMS service on this phone" ->
        "This phone can't send SMS at all. Pair a different handset in Setup."
    "Carrier does not allow sending to this number" ->
        "The carrier won't accept this number. Check it on the student's record."
    "Invalid number or message" ->
        "The parent's phone number looks wrong. Check it on the student's record, " +
            "then retry."
    "No default SMS app on this phone" ->
        "Set any messaging app as the phone's default SMS app, then retry."

    "Number blocked by the SIM's fixed-dialling list" ->
        "The gateway phone's SIM has fixed dialling switched on, which blocks " +
            "every number not on its list. Turn it off in the phone's SIM settings."

    "Blocked during an emergency call" -> "Retry once the emergency call has ended."

    else -> null
}
