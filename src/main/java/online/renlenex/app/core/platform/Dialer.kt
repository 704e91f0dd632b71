package online.renlenex.app.core.platform

/**
 * Calling a phone number from within the app. On a phone the "tel:" link hands off to the dialer; the
 * desktop app has no dialer, so Call buttons are only shown where [canDialPhones] is true.
 */
val canDialPhones: Boolean
    get() = pushPlatform == "ANDROID" || pushPlatform == "IOS"

/** The dialler URI for a phone number -- "tel:" plus the number, keeping only its dialable characters. */
fun telUri(phone: String): String = "tel:" + phone.filter { it.isDigit() || it == '+' }
