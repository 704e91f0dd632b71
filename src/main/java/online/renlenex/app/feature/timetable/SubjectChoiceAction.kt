/*
 * A click action that reports a subject choice for one period slot by sending SetSubject with the
 * slot id, subject id and subject name.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.PeriodSlot

internal class SubjectChoiceAction(
    private val onIntent: (ClassTimetableIntent) -> Unit,
    private val slot: PeriodSlot,
    private val subject: ClassSubject,
) : () -> Unit {
    override fun invoke() = onIntent(
        ClassTimetableIntent.SetSubject(slot.id, subject.subjectId, subject.name)
    )
}
