package online.renlenex.app.domain.model

/** One student row in the issue preview, flagged if already bought. */
data class StoreIssueStudent(
    val studentId: Long,
    val name: String,
    val admissionNo: String,
    val rollNo: String?,
    val alreadyBought: Boolean,
    val boughtOn: String?,
)
