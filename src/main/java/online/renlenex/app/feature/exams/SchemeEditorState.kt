package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.ComponentType
import online.renlenex.app.domain.model.SchemeComponent
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject

/** The scheme being built: a head, then its parts. */
data class SchemeEditorState(
    val isLoading: Boolean = true,

    /** Null while creating a new scheme. */
    val schemeId: Long? = null,
    val academicYear: String = "",
    val name: String = "",
    val classId: Long? = null,
    val subjectId: Long? = null,
    val total: String = "100",
    val pass: String = "",
    val resultRule: String? = null,
    val status: String = "DRAFT",

    val parts: List<PartDraft> = emptyList(),
    val types: List<ComponentType> = emptyList(),
    val classes: List<SchoolClass> = emptyList(),
    val subjects: List<Subject> = emptyList(),

    val saving: Boolean = false,
    val errorMessage: String? = null,
) : UiState {

    /**
     * A null id marks a scheme that has not been saved yet.
     */
    val isNew: Boolean get() = schemeId == null

    /** What the parts add up to. */
    val partsTotal: Double get() = parts.sumOf { it.maxValue ?: 0.0 }

    /**
     * Null when the total text is blank or not a number, such as "abc".
     */
    val totalValue: Double? get() = total.toDoubleOrNull()

    /**
     * True when there is at least one part and the parts add up to the total.
     * [sumProblem] names how far out they are.
     */
    val addsUp: Boolean
        get() {
            // Without a numeric total the parts cannot add up. The comparison is exact, with no
            // tolerance, and parts with no max count as 0.
            val whole = totalValue ?: return false
            return parts.isNotEmpty() && partsTotal == whole
        }

    /** Why the parts don't add up, or null when they do. */
    val sumProblem: String?
        get() {
            // An empty part list is reported before a missing total.
            if (parts.isEmpty()) return "Add at least one part."
            val whole = totalValue ?: return "Give the scheme a total."
            if (partsTotal == whole) return null
            // With parts 60 and 50 and a total of 100, over is 10, giving "10 over the scheme's
            // 100".
            val over = partsTotal - whole
            return if (over > 0) "The parts add up to ${partsTotal.trimNumber()} — " +
                "${over.trimNumber()} over the scheme's ${whole.trimNumber()}"
            else "The parts add up to ${partsTotal.trimNumber()} — " +
                "${(-over).trimNumber()} short of the scheme's ${whole.trimNumber()}"
        }

    /**
     * Also blocks a second save while one is running, and any part with a blank code.
     */
    val canSave: Boolean
        get() = name.isNotBlank() && addsUp && !saving &&
            parts.all { it.code.isNotBlank() }

    /** Where the scheme applies. */
    val scopeLabel: String
        get() {
            // An id that matches no loaded class or subject reads as unscoped.
            val className = classes.firstOrNull { it.id == classId }?.label
            val subjectName = subjects.firstOrNull { it.id == subjectId }?.name
            return when {
                className != null && subjectName != null -> "$className $subjectName only"
                className != null -> "every subject in $className"
                subjectName != null -> "$subjectName in every class"
                else -> "every class and subject"
            }
        }

    /** Builds the scheme: the head with its parts nested. */
    fun toScheme(): AssessmentScheme = AssessmentScheme(
        id = schemeId ?: 0L,
        academicYear = academicYear,
        classId = classId,
        subjectId = subjectId,
        name = name.trim(),
        totalMarks = total,
        passMarks = pass.ifBlank { null },
        resultRule = resultRule,
        status = status,
        components = parts.map {
            // Codes are trimmed and upper-cased. A blank name falls back to the untrimmed code,
            // and a blank min becomes no pass mark.
            SchemeComponent(
                componentTypeId = it.componentTypeId,
                code = it.code.trim().uppercase(),
                name = it.name.ifBlank { it.code },
                maxMarks = it.max,
                minPassMarks = it.min.ifBlank { null },
            )
        },
    )
}
