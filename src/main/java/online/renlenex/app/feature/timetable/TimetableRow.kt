/*
 * Holds one timetable row's slot details, with its cells keyed by integer.
 */
package online.renlenex.app.feature.timetable

data class TimetableRow(
    val position: Int,
    val label: String,
    val timeRange: String,
    val isBreak: Boolean,
    val cells: Map<Int, GridCell>,
)
