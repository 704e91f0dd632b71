/*
 * Holds one student's details, current due and an amount as text, empty by default.
 */
package online.renlenex.app.feature.fees.collect

data class ChildAllocation(
    val studentId: Long,
    val name: String,
    val photoUrl: String?,
    val admissionNo: String,
    val className: String?,
    val currentDue: String,
    val amount: String = "",
)
