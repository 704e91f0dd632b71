/*
 * Holds a teacher id together with its display name.
 */
package online.renlenex.app.feature.subjects

data class TeacherChoice(val teacherId: Long, val name: String)
