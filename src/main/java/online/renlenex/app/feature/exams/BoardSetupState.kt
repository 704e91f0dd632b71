package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Board
import online.renlenex.app.domain.model.BoardPreset
import online.renlenex.app.domain.model.ExamSettings
import online.renlenex.app.domain.model.Subject

/**
 * State of the board setup screen: the available presets, the school's current [settings] and
 * subjects, the preset the user picked and the progress of applying or saving it.
 */
data class BoardSetupState(
    val isLoading: Boolean = true,
    val presets: List<BoardPreset> = emptyList(),
    val settings: ExamSettings = ExamSettings(),
    val subjects: List<Subject> = emptyList(),

    /** Whether the grading scale carries grade points. Without points CGPA is meaningless. */
    val scaleHasGradePoints: Boolean = true,

    /** Code of the picked board preset, or null when none is picked. */
    val picked: String? = null,
    val labelDraft: String = "",

    val applying: Boolean = false,
    val saving: Boolean = false,
    val created: List<String> = emptyList(),
    val skipped: List<String> = emptyList(),

    val errorMessage: String? = null,
) : UiState {

    /**
     * Null both when nothing is picked and when the picked code matches no loaded preset.
     */
    val preset: BoardPreset? get() = presets.firstOrNull { it.code == picked }

    /** Whether the settings have been configured. */
    val applied: Boolean get() = settings.configured

    /**
     * Readable summary of what applying the picked preset adds. Subject names the school already
     * has (compared case-insensitively) are not counted.
     */
    fun willCreate(): List<String> {
        val p = preset ?: return emptyList()
        val owned = subjects.map { it.name.lowercase() }.toSet()
        return buildList {
            val newSubjects = p.subjects.filter { it.lowercase() !in owned }
            // Subjects collapse to a count, while each scale and template is listed by name.
            if (newSubjects.isNotEmpty()) add("${newSubjects.size} subjects")
            p.scales.forEach { add(it) }
            p.templates.forEach { add(it) }
            if (p.exams.isNotEmpty()) {
                // For example, exams "Term 1" and "Term 2" give "2 exams (Term 1 · Term 2)".
                add("${p.exams.size} exams (${p.exams.joinToString(" · ")})")
            }
        }
    }

    /** Subjects the board shares with the school's own — listed so the user sees they're kept. */
    fun willKeep(): List<String> {
        val p = preset ?: return emptyList()
        val owned = subjects.map { it.name.lowercase() }.toSet()
        val kept = p.subjects.filter { it.lowercase() in owned }
        // A single summary line, or nothing at all rather than "0 subjects".
        return if (kept.isEmpty()) emptyList() else listOf("${kept.size} subjects you already have")
    }

    /**
     * Rules are compared as raw strings; any other rule needs neither a count nor an anchor.
     */
    val needsCount: Boolean get() =
        settings.aggregateRule == "BEST_N" || settings.aggregateRule == "ANCHOR_PLUS_BEST_N"

    val needsAnchor: Boolean get() = settings.aggregateRule == "ANCHOR_PLUS_BEST_N"

    /** The first problem with the current settings, or null when there is none. */
    val problem: String? get() = when {
        // A missing count reads as 0 and is reported. Only the first matching check is shown.
        needsCount && (settings.aggregateN ?: 0) <= 0 -> "Say how many subjects count toward the total"
        needsAnchor && settings.anchorSubjectId == null -> "Choose the subject that always counts"
        // Checked only under ALLOW_COMPARTMENT, and a limit of zero passes.
        settings.resultRule == "ALLOW_COMPARTMENT" && settings.compartmentMax < 0 ->
            "A compartment limit can't be negative"
        else -> null
    }

    /** CGPA is only meaningful when the scale carries grade points, so say that out loud. */
    val cgpaNote: String get() = if (!scaleHasGradePoints)
        "Your grading scale has no grade points — add them under Grading scale first"
    else "The mean grade point of the subjects that counted"

    /**
     * Null when no anchor is set or its id is not among the loaded subjects.
     */
    val anchorName: String? get() = subjects.firstOrNull { it.id == settings.anchorSubjectId }?.name

    val boardLabel: String get() = Board.label(settings.board)
}
