/*
 * Groups a class's fee heads; displayName adds the section in parentheses unless it is null or
 * blank.
 */
package online.renlenex.app.domain.model

data class FeePlanClass(
    val classId: Long,
    val className: String,
    val section: String?,
    val heads: List<FeeHead>,
) {
    /** "Class 3" / "Class 3 (A)". */
    val displayName: String
        get() = if (section.isNullOrBlank()) className else "$className ($section)"
}
