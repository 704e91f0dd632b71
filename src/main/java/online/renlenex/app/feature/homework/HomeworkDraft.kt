package online.renlenex.app.feature.homework

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

/**
 * The add/edit form for a homework entry.
 */
data class HomeworkDraft(
    /** null = new; set = the homework being edited. */
    val id: Long? = null,
    val classIds: Set<Long> = emptySet(),
    val subjectId: Long? = null,
    /** A fixed class and subject, shown as text. */
    val fixedClassName: String? = null,
    val fixedSubjectName: String? = null,
    val body: String = "",
    /** When the task is due. Defaults to [DueChoice.NONE]. */
    val due: DueChoice = DueChoice.NONE,
    val dueDate: String = "",
    /** The day "tomorrow" counts from. */
    val assignedOn: String = "",
    val photos: List<DraftPhoto> = emptyList(),
    val saving: Boolean = false,
    /** Photos are being uploaded. */
    val uploadingPhotos: Boolean = false,
    /** A delete request is in flight. */
    val deleting: Boolean = false,
    /** The "are you sure?" step before deleting. */
    val confirmDelete: Boolean = false,
    val error: String? = null,
    /** Per-field problems, keyed by field. */
    val fieldErrors: Map<String, String> = emptyMap(),
) {
    /**
     * A null id marks a new entry; that alone decides whether class and subject are required.
     */
    val isNew get() = id == null
    /**
     * Only saving and deleting count here; uploadingPhotos does not disable Save.
     */
    val busy get() = saving || deleting

    /**
     * Save is disabled while busy or while the body is blank; for a new entry the class and
     * subject must be picked too.
     */
    val canSubmit
        get() = !busy && body.isNotBlank() &&
            (!isNew || (classIds.isNotEmpty() && subjectId != null))

    /** The due date as the API takes it, or null when there is none or it can't be worked out. */
    fun dueOn(): String? = when (due) {
        DueChoice.NONE -> null
        // A blank or malformed assignedOn makes parse throw; runCatching turns that into null, so
        // no due date is sent.
        DueChoice.TOMORROW -> runCatching {
            // plus rolls over month and year ends, e.g. the last day of a month gives the 1st of
            // the next.
            LocalDate.parse(assignedOn).plus(1, DateTimeUnit.DAY).toString()
        }.getOrNull()
        // Passed on as typed, not parsed; blank means no due date.
        DueChoice.DATE -> dueDate.takeIf { it.isNotBlank() }
    }
}
