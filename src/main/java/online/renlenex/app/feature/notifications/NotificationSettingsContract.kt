package online.renlenex.app.feature.notifications

/** Template language choices (label to code) offered in the admin settings. */
val TEMPLATE_LANGUAGES: List<Pair<String, String>> = listOf(
    "English" to "en",
    "English (US)" to "en_US",
    "English (UK)" to "en_GB",
    "Hindi" to "hi",
    "Bengali" to "bn",
    "Gujarati" to "gu",
    "Kannada" to "kn",
    "Malayalam" to "ml",
    "Marathi" to "mr",
    "Punjabi" to "pa",
    "Tamil" to "ta",
    "Telugu" to "te",
    "Urdu" to "ur",
)

/**
 * Fallback language for any template event without a chosen code; it is also the first
 * TEMPLATE_LANGUAGES entry, so it gets a label.
 */
const val DEFAULT_TEMPLATE_LANGUAGE = "en"

/** "English · en" style label for a template language code. */
fun templateLanguageLabel(code: String): String =
    TEMPLATE_LANGUAGES.find { it.second == code}?.let { "${it.first} · ${it.second}" } ?: code
