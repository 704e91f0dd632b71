package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ExamComponent
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.MarksRoster
import online.renlenex.app.domain.model.ReplacementRule

/** The marks-entry roster for one exam group, and the values typed but not yet saved. */
data class MarksEntryState(
    val isLoading: Boolean = true,
    val roster: MarksRoster? = null,
    /** The paper the grid is capturing marks for. */
    val paperId: Long? = null,
    /** The component marks are being entered for, when the paper is split. */
    val componentId: Long? = null,
    /** Grade scale for the current co-scholastic paper — empty otherwise. */
    val coScholasticGrades: List<String> = emptyList(),
    /** Values as the teacher has typed them, before any save. */
    val values: Map<MarkCell, MarkValue> = emptyMap(),
    /** Cells edited since the last save. */
    val dirty: Set<MarkCell> = emptySet(),
    val saveState: SaveState = SaveState.Idle,
    val cellErrors: Map<MarkCell, String> = emptyMap(),
    val errorMessage: String? = null,
    /** Set while the "Discard unsaved marks?" dialog is showing. */
    val confirmDiscard: Boolean = false,
    /** The cell the "apply grace" dialog is open for. */
    val graceFor: MarkCell? = null,
    val graceDraft: String = "",
    val graceReasonDraft: String = "",
    /** Whether this teacher may review a submitted paper. */
    val canManage: Boolean = false,
    /** Whether a review call is in flight — keeps the buttons from firing twice. */
    val reviewing: Boolean = false,
    /** Set while the reason dialog is showing. */
    val askReason: Boolean = false,
    val reasonDraft: String = "",
    /** Set while the "Send back" dialog is showing. */
    val askSendBack: Boolean = false,
    val sendBackDraft: String = "",
    /** A short line confirming something just happened — a submission, a publish. */
    val notice: String? = null,
) : UiState {

    /** Whether the class's results have been published. */
    val classPublished: Boolean get() = roster?.classPublished ?: false

    /** The current paper has been submitted for review. */
    val paperSubmitted: Boolean get() = paper?.reviewStatus == "SUBMITTED"

    /**
     * Whether this paper's marks may still be changed: a submitted paper is locked,
     * except for a manager.
     */
    val editable: Boolean get() = !paperSubmitted || canManage

    /**
     * Every child has every slot of this paper, recorded or marked absent — counting values
     * typed and not yet saved.
     */
    val paperComplete: Boolean get() = paper?.let { studentCount > 0 && enteredIn(it.id) >= studentCount * it.slots } ?: false

    /** Submit is offered once the sheet is complete, while it is neither submitted nor published. */
    val canSubmit: Boolean get() = paper != null && !paperSubmitted && !classPublished && paperComplete && !reviewing

    /** Send back only while the sheet is submitted and the class is not yet published. */
    val canSendBack: Boolean get() = canManage && paperSubmitted && !classPublished && !reviewing

    /**
     * An unparsable grace amount counts as zero, so the dialog needs a positive number and a
     * non-blank reason.
     */
    val canApplyGrace: Boolean get() = graceFor != null && (graceDraft.toDoubleOrNull() ?: 0.0) > 0.0 && graceReasonDraft.isNotBlank()

    val hasUnsaved: Boolean get() = dirty.isNotEmpty()
    /**
     * Blocked while a save is running, so a second save cannot start over it.
     */
    val canSave: Boolean get() = hasUnsaved && saveState != SaveState.Saving

    /**
     * The default null component is the whole-paper cell, the same key values use.
     */
    fun errorFor(studentId: Long, paperId: Long, componentId: Long? = null): String? =
        cellErrors[MarkCell(studentId, paperId, componentId)]

    /** The papers in the roster. */
    val papers: List<ExamPaper> get() = roster?.papers ?: emptyList()

    /** The paper currently being captured — the one on the pill, or the first there is. */
    val paper: ExamPaper? get() = papers.firstOrNull { it.id == paperId } ?: papers.firstOrNull()

    /**
     * The slots a paper's grid columns run across: one per component when the paper is split,
     * otherwise the single whole-paper score.
     */
    val slots: List<Long?> get() {
        // With no paper, one whole-paper slot keeps the grid to a single column.
        val p = paper ?: return listOf(null)
        return if (p.isSplit) p.components.map { it.id } else listOf(null)
    }

    /** The selected component of the paper, or its first one. */
    val component: ExamComponent? get() {
        val comps = paper?.components ?: return null
        // A null or stale componentId falls back to the first component.
        return comps.firstOrNull { it.id == componentId } ?: comps.firstOrNull()
    }

    /** The ceiling a cell's marks are checked against — the component's when there is one, the paper's otherwise. */
    val slotMax: String? get() = component?.maxMarks ?: paper?.maxMarks

    /** A student's value in a slot, live. */
    fun valueOf(studentId: Long, paperId: Long, componentId: Long? = null): MarkValue =
        values[MarkCell(studentId, paperId, componentId)] ?: MarkValue()

    /**
     * How many cells of [paperId] have a value — counted cell for cell against the
     * paper's slots.
     */
    fun enteredIn(paperId: Long): Int {
        // An unknown paper counts as nothing entered, so it never reads as complete.
        val p = papers.firstOrNull { it.id == paperId } ?: return 0
        val slotIds: List<Long?> = if (p.isSplit) p.components.map { it.id } else listOf(null)
        // Each student adds at most one per slot. On a paper split into two components, three
        // students give at most 6, which is why completeness compares against studentCount times
        // the slots.
        return roster?.entries?.sumOf { e -> slotIds.count { sid -> valueOf(e.studentId, paperId, sid).isEntered } } ?: 0
    }

    /** How many students have a value for one component of a split paper. */
    fun enteredInComponent(paperId: Long, componentId: Long): Int =
        roster?.entries?.count { valueOf(it.studentId, paperId, componentId).isEntered } ?: 0

    /**
     * The student's subject total across a split paper's components — live, as the grid has
     * it. Null when the paper is not split, because it has a single score and no total.
     */
    fun subjectTotal(studentId: Long, paper: ExamPaper): String? {
        // An unsplit paper has no total; its single score stands alone.
        if (!paper.isSplit) return null
        var sum = 0.0
        var any = false
        for (c in paper.components) {
            val v = valueOf(studentId, paper.id, c.id)
            when {
                // Absent adds nothing to the sum but still counts as entered. A lone absent
                // component gives a total of zero rather than null.
                v.isAbsent -> any = true
                // Marks that do not parse are skipped and do not count as entered.
                v.marks.isNotBlank() -> v.marks.toDoubleOrNull()?.let { sum += it; any = true }
            }
        }
        // Null when no component has anything, so an untouched row shows no total.
        return if (any) sum.trimNumber() else null
    }

    /** The number of students on the roster. */
    val studentCount: Int get() = roster?.entries?.size ?: 0

    /**
     * How many cells of the current capture target are filled: the selected component's
     * column on a split paper, otherwise the whole paper.
     */
    val enteredHere: Int get() = paper?.let { p ->
        val part = component?.takeIf { p.isSplit }
        // A component is ignored on an unsplit paper, which is counted on its single whole-paper
        // cell.
        if (part != null) enteredInComponent(p.id, part.id) else enteredIn(p.id)
    } ?: 0

    /**
     * This is the denominator shown beside enteredHere.
     */
    val totalHere: Int get() = paper?.let { if (it.isSplit && component == null) studentCount * it.components.size else studentCount } ?: 0

    /** First child in the roster with no value for the current capture target. */
    val nextUnmarkedIndex: Int? get() {
        val p = paper ?: return null
        // Matches the cell enteredHere counts: the selected (or first) component when split,
        // otherwise the whole-paper cell.
        val slot = if (p.isSplit) component?.id else null
        // indexOfFirst gives -1 when everyone is entered; that becomes null below.
        val idx = roster?.entries?.indexOfFirst { !valueOf(it.studentId, p.id, slot).isEntered } ?: -1
        return idx.takeIf { it >= 0 }
    }

    val nextUnmarkedName: String? get() = nextUnmarkedIndex?.let { roster?.entries?.getOrNull(it)?.fullName }

    /** Whether this is a re-sit paper. */
    val isResit: Boolean get() = roster?.isResit ?: false

    /** How many of the class the roster shows, when the roster carries the class size. */
    val resitRosterNote: String? get() {
        // Without a class size on the roster, no note is shown.
        val all = roster?.classSize ?: return null
        return "Showing $studentCount of $all — only children sitting this paper"
    }

    /** How the scored number relates to what the child earned, on a re-sit paper. */
    val resitRuleNote: String? get() {
        if (!isResit) return null
        return ReplacementRule.note(roster?.replacementRule, paper?.passMarks)
    }

    /** What this child scored on the current paper before, if there is such a mark. */
    fun previousMarksFor(studentId: Long): String? {
        val entry = roster?.entries?.firstOrNull { it.studentId == studentId } ?: return null
        val p = paper
        return entry.marks?.firstOrNull { p != null && it.paperId == p.id }?.previousMarks
    }

    /**
     * What a student's mark on this re-sit paper counts as, or null when there is nothing to compute.
     */
    fun countsAsFor(studentId: Long): ResitOutcome? {
        val p = paper ?: return null
        if (!isResit) return null
        // Only the whole-paper cell (no component) is read. A blank or unparsable entry makes this
        // null, and the method returns null below.
        val entered = valueOf(studentId, p.id).marks?.toDoubleOrNull()
        val previous = previousMarksFor(studentId)?.toDoubleOrNull()
        val recorded = entered ?: return null
        // An unparsable pass mark means no outcome can be worked out, so nothing is shown.
        val passMarks = p.passMarks.toDoubleOrNull() ?: return null
        return when {
            recorded < passMarks -> {
                // Below the pass mark the re-sit does not count; show the previous mark instead.
                ResitOutcome(previous?.trimNumber() ?: "—", false)
            }
            else -> {
                // The counted value depends on the rule. With pass 33, re-sit 50 and previous 20,
                // CAP_AT_PASS gives 33, BETTER_OF_TWO gives 50, and any other rule gives 50. With
                // no previous mark, BETTER_OF_TWO falls back to the re-sit itself.
                val counted = when (roster?.replacementRule) {
                    "CAP_AT_PASS" -> passMarks
                    "BETTER_OF_TWO" -> maxOf(recorded, previous ?: recorded)
                    else -> recorded
                }
                ResitOutcome(counted.trimNumber(), true)
            }
        }
    }
}
