package online.renlenex.app.domain.model

/**
 * An assessment scheme.
 *
 * [scopeLabel] is a human-readable summary of the scheme's scope.
 *
 * [totalMarks]/[passMarks] are carried as raw strings.
 *
 * [components] are the parts that together make up [totalMarks].
 */
data class AssessmentScheme(
    val id: Long,
    val academicYear: String,
    val classId: Long? = null,
    val className: String? = null,
    val subjectId: Long? = null,
    val subjectName: String? = null,
    val name: String,
    val totalMarks: String,
    val passMarks: String? = null,
    val resultRule: String? = null,
    val status: String = "DRAFT",
    val components: List<SchemeComponent> = emptyList(),
    val scopeLabel: String = "",
) {
    /** True when the scheme's status is ACTIVE. */
    val isActive: Boolean get() = status == "ACTIVE"

    /** The component summaries on one line, joined with " · ". Empty for a scheme
     *  that carries no components. */
    val summary: String
        get() = components.joinToString(" · ") { it.summary }
}
