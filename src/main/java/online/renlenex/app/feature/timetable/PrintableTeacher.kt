/*
 * Holds one teacher's id, name and designation; teacherId is what printTeacherIds is matched
 * against.
 */
package online.renlenex.app.feature.timetable

data class PrintableTeacher(val teacherId: Long, val name: String, val designation: String)
