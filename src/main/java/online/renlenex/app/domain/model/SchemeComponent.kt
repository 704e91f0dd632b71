package online.renlenex.app.domain.model

/** A component of an exam scheme (an instance of a component type with max + min-pass metadata). */
data class SchemeComponent(
    val id: Long = 0L,
    val componentTypeId: Long,
    val componentTypeCode: String = "",
    val code: String,
    val name: String,
    val maxMarks: String,
    val minPassMarks: String? = null,
    val order: Int = 0
) {
    /**
     * Reads like "TH <max> (min <min>)". The min part is left out entirely when minPassMarks is
     * null.
     */
    val summary: String get() = buildString {
        append(code).append(' ').append(maxMarks.asMark())
        if (minPassMarks != null) append(" (min ").append(minPassMarks.asMark()).append(')')
    }
}
