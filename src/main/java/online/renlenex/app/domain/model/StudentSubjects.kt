package online.renlenex.app.domain.model

/**
 * A student's current subject overrides, with [admissionNo], [rollNo] and [name] for display.
 * A student with no overrides has [entries] empty and sits the class list unchanged.
 */
data class StudentSubjects(
    val studentId: Long,
    val enrollmentId: Long,
    val admissionNo: String? = null,
    val rollNo: String? = null,
    val name: String? = null,
    val entries: List<StudentSubjectEntry> = emptyList(),
) {
    /** Subject ids marked EXEMPTED — dropped from the class set. */
    val exempted: Set<Long> get() = entries.filter { it.kind == "EXEMPTED" }.map { it.subjectId }.toSet()

    /** Subject ids not marked EXEMPTED — taken on top of the class set. */
    val added: Set<Long> get() = entries.filterNot { it.kind == "EXEMPTED" }.map { it.subjectId }.toSet()

    /**
     * What the student effectively sits for: the [classSubjects] set plus the adds, minus
     * the exemptions.
     */
    fun sits(classSubjects: List<SubjectRef>): Set<Long> =
        classSubjects.map { it.id }.toSet() + added - exempted

    /** A plain-language summary of the adjustments; null when there are none. */
    fun summary(catalog: List<SubjectRef>): String? {
        // Each entry counts as either an add or a drop, so once past here the result is never an
        // empty string.
        if (entries.isEmpty()) return null
        // Ids missing from the catalog still appear as "subject <id>" rather than being left out
        // of the summary.
        fun name(id: Long) = catalog.firstOrNull { it.id == id }?.name ?: "subject $id"
        val takes = added.map(::name)
        val drops = exempted.map(::name)
        // An empty half is skipped, so one add of Physics and one drop of Art gives "takes Physics
        // · not Art", and an add alone gives just "takes Physics".
        return listOfNotNull(
            takes.takeIf { it.isNotEmpty() }?.let { "takes " + it.joinToString(", ") },
            drops.takeIf { it.isNotEmpty() }?.let { "not " + it.joinToString(", ") },
        ).joinToString(" · ")
    }
}
