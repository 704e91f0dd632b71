package online.renlenex.app.domain.model

/** The period slots configured for one day of the week. */
data class DaySlots(val dayOfWeek: Int, val slots: List<PeriodSlot>) {
    /** Only the actual teaching slots, dropping any break rows. */
    val teachingSlots: List<PeriodSlot> get() = slots.filterNot { it.isBreak }
}
