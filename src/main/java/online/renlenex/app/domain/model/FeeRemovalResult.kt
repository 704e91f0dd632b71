package online.renlenex.app.domain.model

/** Result of removing a fee: how many entries were removed and out of how
 *  many classes. */
data class FeeRemovalResult(
    val name: String,
    val academicYear: String,
    val removed: Int,
    val totalClasses: Int,
)
