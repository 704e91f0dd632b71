/*
 * Turns the given state's slotsOf into a standalone function bound to that state.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.PeriodSlot

private fun ClassTimetableSlotsOfRow1(state: ClassTimetableState): (Int) -> List<PeriodSlot> = state::slotsOf
