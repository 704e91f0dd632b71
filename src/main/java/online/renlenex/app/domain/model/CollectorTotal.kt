package online.renlenex.app.domain.model

/** One collector's total and receipt count. */
data class CollectorTotal(
    val userId: Long?,
    val name: String,
    val total: String,
    val count: Long,
) {
    /** The name up to the first space, then up to any '@'. */
    val shortName: String get() = name.substringBefore(' ').substringBefore('@')
}
