package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.GradeScale
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.feature.subjects.label
import online.renlenex.app.feature.subjects.naturalClassOrder

// ─── State ───────────────────────────────────────────────────────────────────

data class CreateExamState(
    val loading: Boolean = true,
    /** Non-null → papers are added to this existing exam. */
    val addToExamId: Long? = null,
    /** Classes that already hold a paper of the exam we're adding to, so they
     *  can't be picked again. */
    val locked: Set<Long> = emptySet(),
    val step: Int = 1,
    val name: String = "",
    val classes: List<SchoolClass> = emptyList(),
    val selected: Set<Long> = emptySet(),
    val taught: Map<Long, Set<Long>> = emptyMap(),
    val subjects: List<Subject> = emptyList(),
    val drafts: Map<Long, SubjectMarksDraft> = emptyMap(),
    /** Subjects taught by no picked class that the template still adds. */
    val extra: Set<Long> = emptySet(),
    val overrides: Map<Long, ClassOverride> = emptyMap(),
    val weight: String = "",
    val others: List<Pair<String, Double>> = emptyList(),
    val format: String = "MARKS_GRADE",
    val scaleId: Long? = null,
    val scales: List<GradeScale> = emptyList(),
    val creating: Boolean = false,
    val progress: String? = null,
    val error: String? = null,
    val fieldErrors: Map<String, String> = emptyMap(),
    // class-override editor
    val overrideOpen: Boolean = false,
    val overrideClassId: Long? = null,
    val overrideMax: String = "",
    val overridePass: String = "",
) : UiState {
    val adding: Boolean get() = addToExamId != null

    val ordered: List<SchoolClass> get() = classes.sortedWith(compareBy(naturalClassOrder) { it.label() })
    /** Only classes that don't already hold this exam — `classes` minus lockout. */
    val pickable: List<SchoolClass> get() = classes.filter { it.id !in locked }
    val selectedClasses: List<SchoolClass> get() = ordered.filter { it.id in selected }

    /** Sum of the weights of the other exams. */
    val othersTotal: Double get() = others.sumOf { it.second }
    /**
     * Clamped so weights over 100 leave 0, not a negative share. For example, others of 60 and 50
     * give 0 rather than -10.
     */
    val left: Double get() = (100.0 - othersTotal).coerceAtLeast(0.0)

    // Only classes that actually recorded who teaches what get narrowed.
    // Classes never set up fall back to every subject.
    private fun takes(classId: Long, subjectId: Long): Boolean {
        val assigned = taught[classId].orEmpty()
        // A class with no recorded assignments takes every subject, and a subject in `extra` is
        // taken by every class whatever its assignments.
        return assigned.isEmpty() || subjectId in assigned || subjectId in extra
    }

    /** Only subjects the selected classes actually teach (plus `extra`). */
    val templateSubjects: List<Subject>
        get() = subjects.filter { s ->
            s.id in extra || selected.any { takes(it, s.id) }
        }

    /** Which of the picked classes a subject will be made for, as one short
     *  line, never a wall of names. */
    fun classesFor(subjectId: Long): String {
        // Filtering `selectedClasses` keeps the names in natural label order.
        val hit = selectedClasses.filter { takes(it.id, subjectId) }
        return when {
            hit.isEmpty() -> "No class picked takes it"
            // Three or fewer classes are always named, even when all picked classes take the
            // subject. With five picked, all five give "All 5 classes" and four give "4 classes".
            hit.size == selectedClasses.size && hit.size > 3 -> "All ${hit.size} classes"
            hit.size <= 3 -> hit.joinToString(", ") { it.label() }
            else -> "${hit.size} classes"
        }
    }

    /** The exact set of papers one class sits: subjects it actually takes,
     *  minus any the team excluded, with that class's override if set. */
    fun papersFor(classId: Long): List<ExamPaper> {
        // One override sets max and pass for every paper this class sits; each field falls back to
        // the subject's draft on its own.
        val override = overrides[classId]
        return templateSubjects
            .filter { drafts[it.id]?.include ?: true && takes(classId, it.id) }
            .map { s ->
                val d = drafts[s.id] ?: SubjectMarksDraft()
                ExamPaper(
                    0L,
                    s.id,
                    s.name,
                    override?.max ?: d.max,
                    override?.pass ?: d.pass,
                )
            }
    }

    /** Total papers created = sum of each class's own set, not classes × one set. */
    val paperCount: Int get() = selected.sumOf { papersFor(it).size }

    /** Subjects the team could still bring into the template — everything not
     *  already offered to the picked classes, so nothing repeats. */
    val addable: List<Subject>
        get() = subjects.filter { s -> templateSubjects.none { it.id == s.id } }
}
