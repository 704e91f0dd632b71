package online.renlenex.app.feature.dashboard

/**
 * Every StatSpec carries exactly one of these tones; none is neutral.
 */
private enum class StatTone { People, Staff, Positive, Negative }
