/*
 * One child's row in family dues; money amounts are kept as strings.
 */
package online.renlenex.app.domain.model

data class FamilyChildDue(
    val studentId: Long,
    val studentName: String,
    val photoUrl: String?,
    val admissionNo: String,
    val className: String?,
    val currentDue: String,
    val suggested: String,
)
