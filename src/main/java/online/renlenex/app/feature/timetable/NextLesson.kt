package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.TeacherPeriod

/** A lesson: the day of the week and its period. */
data class NextLesson(val dayOfWeek: Int, val period: TeacherPeriod)
