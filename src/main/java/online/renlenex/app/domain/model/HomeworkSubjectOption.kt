/*
 * Describes one subject choice within a HomeworkClassOption's subjects list, with a mine flag.
 */
package online.renlenex.app.domain.model

data class HomeworkSubjectOption(val subjectId: Long, val name: String, val mine: Boolean)
