/*
 * One student on a birthday list; left at its default flags, the student is not counted as
 * sendable.
 */
package online.renlenex.app.domain.model

data class BirthdayStudent(
    val studentId: Long, val studentName: String, val photoUrl: String? = null,
    val className: String? = null, val guardianName: String? = null,
    val reachable: Boolean = false, val alreadySent: Boolean = false,
)
