/*
 * Period slot fields without id or weekday; isBreak defaults to false.
 */
package online.renlenex.app.domain.model

data class PeriodSlotInput(
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val isBreak: Boolean = false,
)
