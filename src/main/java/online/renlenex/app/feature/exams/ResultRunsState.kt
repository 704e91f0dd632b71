package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.FinalizePreview
import online.renlenex.app.domain.model.FinalizedStudent
import online.renlenex.app.domain.model.ResultRun
import online.renlenex.app.domain.model.SchoolClass

/**
 * isLoading starts true, so a fresh state reads as loading. canFinalize counts any whole-year run
 * for the class, current or not, while yearRunFor wants a current one.
 */
data class ResultRunsState(
	val isLoading: Boolean = true,
	val runs: List<ResultRun> = emptyList(),
	val openRunId: Long? = null,
	val openStudents: List<FinalizedStudent> = emptyList(),
	val classes: List<SchoolClass> = emptyList(),
	val classId: Long? = null,
	val finalizingClassId: Long? = null,
	val finalizeReason: String = "",
	val preview: FinalizePreview? = null,
	val previewLoading: Boolean = false,
	val working: Boolean = false,
	val errorMessage: String? = null,
) : UiState {

	/**
	 * Null when nothing is open or the id matches no loaded run.
	 */
	val openRun: ResultRun? get() = runs.firstOrNull { it.id == openRunId }

	/**
	 * Null when no class is chosen or the id isn't among classes.
	 */
	val selectedClass: SchoolClass? get() = classes.firstOrNull { it.id == classId }

	/** The current whole-year run (no exam) for the selected class, if any. */
	val yearRunFor
		get() = runs.firstOrNull { it.classId == classId && it.examId == null && it.isCurrent }

	/** Needs a class to finalize; a reason is required once that class already has a whole-year run. */
	val canFinalize
		get() = finalizingClassId != null &&
			(runs.none { it.classId == finalizingClassId && it.examId == null } || finalizeReason.isNotBlank()) &&
			!working
}
