/*
 * Holds the Long id and employeeNo string of a created employee.
 */
package online.renlenex.app.domain.model

data class CreatedEmployee(val id: Long, val employeeNo: String)
