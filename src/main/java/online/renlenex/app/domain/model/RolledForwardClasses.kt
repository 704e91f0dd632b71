/*
 * Reports classes created between two years, plus skipped and copied fee-head counts.
 */
package online.renlenex.app.domain.model

data class RolledForwardClasses(
    val fromYear: String,
    val toYear: String,
    val created: List<SchoolClass>,
    val skipped: Int,
    val feeHeadsCopied: Int,
)
