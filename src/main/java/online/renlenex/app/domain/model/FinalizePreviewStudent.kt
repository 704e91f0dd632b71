package online.renlenex.app.domain.model

/** One student row in a Finalize Results preview — after-state plus the before-state diff. */
data class FinalizePreviewStudent(
    val studentId: Long,
    val studentName: String,
    val before: String? = null,
    val after: String,
    val percentage: String,
) {
    /** True when there is a before-state and it differs from the after-state. */
    val changed: Boolean get() = before != null && before != after

    /** The diff line shown in the preview — "before → after", or the plain after-state. */
    val line: String get() = if (before == null) after else "$before → $after"
}
