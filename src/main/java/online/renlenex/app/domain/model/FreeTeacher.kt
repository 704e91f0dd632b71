/*
 * Plain value pairing one teacher's two ids with name and designation.
 */
package online.renlenex.app.domain.model

data class FreeTeacher(
    val teacherId: Long,
    val employeeId: Long,
    val name: String,
    val designation: String,
)
