/*
 * Groups teachers for a period into separate free and busy lists.
 */
package online.renlenex.app.domain.model

data class PeriodTeachers(val free: List<FreeTeacher>, val busy: List<BusyTeacher>)
