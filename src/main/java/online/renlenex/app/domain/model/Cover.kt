package online.renlenex.app.domain.model

/**
 * A cover slot for one day. [substituteTeacherId] is null for an un-staffed
 * slot.
 */
data class Cover(
    val id: Long,
    val onDate: String,
    val timetableEntryId: Long,
    val substituteTeacherId: Long?,
    val substituteName: String?,
    val reason: String?,
) {
    val isUnstaffed: Boolean get() = substituteTeacherId == null
    /**
     * The substitute's name wins over the reason; with neither, the label is empty.
     */
    val label: String get() = substituteName ?: reason ?: ""
}
