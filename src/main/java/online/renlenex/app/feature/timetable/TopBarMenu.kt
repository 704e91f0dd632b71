/*
 * Defines four top-bar menu states, None plus three named menus.
 */
package online.renlenex.app.feature.timetable

internal enum class TopBarMenu { None, Overflow, Classes, Schedules }
