/*
 * Internal enum, visible only within its module, giving three tones: Neutral, Free and Busy.
 */
package online.renlenex.app.feature.timetable

internal enum class ChoiceTone { Neutral, Free, Busy }
