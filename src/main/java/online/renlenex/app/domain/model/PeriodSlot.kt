/*
 * One period in a weekday, with start and end times held as strings.
 */
package online.renlenex.app.domain.model

data class PeriodSlot(
    val id: Long,
    val dayOfWeek: Int,
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val isBreak: Boolean,
) {
    /**
     * Joins start and end with an en dash, e.g. 08:00 and 08:45 give 08:00–08:45.
     */
    val timeRange: String get() = "$startTime–$endTime"
}
