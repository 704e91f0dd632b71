package online.renlenex.app.domain.model

/** Editor input for one day's slots. */
data class DaySlotsInput(val dayOfWeek: Int, val slots: List<PeriodSlotInput>)
