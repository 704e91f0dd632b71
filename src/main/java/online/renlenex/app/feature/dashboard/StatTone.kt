/*
 * Names the four tones a StatSpec carries with its label, value and icon.
 */
package online.renlenex.app.feature.dashboard

internal enum class StatTone { People, Staff, Positive, Negative }
