/*
 * Holds the Long id and admissionNo string of a created student.
 */
package online.renlenex.app.domain.model

data class CreatedStudent(val id: Long, val admissionNo: String)
