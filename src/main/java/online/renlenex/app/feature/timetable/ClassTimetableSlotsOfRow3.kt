package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.PeriodSlot

/**
 * Turns the given state's slotsOf into a standalone function bound to that state.
 */
private fun ClassTimetableSlotsOfRow3(state: ClassTimetableState): (Int) -> List<PeriodSlot> = state::slotsOf
