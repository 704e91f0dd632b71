package online.renlenex.app.domain.model

/**
 * One recurring day off from a campus's weekly calendar; [weekOfMonth] is optional.
 */
data class WeeklyOff(
    val dayOfWeek: Int,
    val weekOfMonth: Int? = null,
)
