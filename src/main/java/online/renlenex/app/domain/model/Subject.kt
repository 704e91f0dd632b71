package online.renlenex.app.domain.model

data class Subject(
    val id: Long,
    val name: String,
    val code: String? = null,
    val order: Int = 0,
    val active: Boolean = true,
    /** When true, this subject gets the "Graded" label regardless of its role. */
    val gradedOnly: Boolean = false,
    /** How this subject stands on the marksheet — see [SubjectRole]. */
    val role: String = SubjectRole.CORE,
    /** The subject group this subject belongs to, or null when not applicable. */
    val group: String? = null,
    /** Whether this subject's marks count in the aggregate. */
    val countsInAggregate: Boolean = true,
    /** The classes this subject is linked to. */
    val classIds: List<Long> = emptyList(),
) {
    /**
     * The label shown next to the name, or null when there is nothing special to
     * show. **Graded** takes precedence over the role, and the role over the group.
     */
    val roleLabel: String?
        get() = when {
            gradedOnly -> "Graded"
            // Any role other than CORE gets a label here, so an unrecognised role string shows
            // "Core" rather than no label.
            role != SubjectRole.CORE -> SubjectRole.label(role)
            // Reached only for non-graded core subjects; an unknown group shows its raw value.
            group != null -> SubjectRole.groupLabel(group)
            else -> null
        }
}
