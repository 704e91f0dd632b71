package online.renlenex.app.domain.model

/** A section's roster with each student's subject picks. */
data class ClassStudentSubjects(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val academicYear: String,
    /** The section's configured subjects. */
    val classSubjects: List<SubjectRef> = emptyList(),
    /** All defined subjects. */
    val catalog: List<SubjectRef> = emptyList(),
    /** One row per student with the subjects they took. */
    val students: List<StudentSubjects> = emptyList(),
)
