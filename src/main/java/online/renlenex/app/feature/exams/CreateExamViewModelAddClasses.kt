/*
 * Attaches papers to an already created exam for each ticked class, one class after another,
 * showing that class in the progress text. A class with no papers, or whose setPapers call fails,
 * is recorded by its label. If no class fails, creation ends with a Created effect for the exam.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.feature.subjects.label

internal class CreateExamViewModelAddClasses(private val s: CreateExamState, private val viewModel: CreateExamViewModel, private val examId: Long) {
    suspend operator fun invoke() {
        var added = mutableSetOf<Long>(); val failed = mutableListOf<String>()
        // An empty papers list skips the call and counts as a failure, so setPapers is never
        // called with no papers.
        s.selectedClasses.forEach { c -> val papers = s.papersFor(c.id); if (papers.isEmpty()) { failed += c.label(); return@forEach }
            viewModel.setState { it.copy(progress = "Adding ${c.label()}…") }
            val r = viewModel.exams.setPapers(examId, c.id, papers)
            if (r is AppResult.Success) added += c.id else failed += c.label()
        }
        // This runs even when some classes failed, so that classes already added are reflected
        // elsewhere.
        if (added.isNotEmpty()) viewModel.dataChanges.notifyExamsChanged()
        if (failed.isEmpty()) { viewModel.setState { it.copy(creating = false, progress = null) }; viewModel.sendEffect(CreateExamEffect.Created(examId)); return }
        // Classes that went through get locked and unticked; the rest are reported.
        viewModel.setState { it.copy(creating = false, progress = null, locked = it.locked + added, selected = it.selected - added, error = "${failed.joinToString(", ")} couldn't be added — " + (if (failed.size == 1) "it takes" else "they take") + " none of the ticked subjects, or the connection dropped. Check and try again.") }
    }
}
