package online.renlenex.app.domain.model

/**
 * Input shape to assign a fee structure to a class for an academic year.
 *
 * See [NewFeeHead].
 */
data class NewFeeStructure(
    val classId: Long,
    val academicYear: String,
    val heads: List<NewFeeHead>,
)
