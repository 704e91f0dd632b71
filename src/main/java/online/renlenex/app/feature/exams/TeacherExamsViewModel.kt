package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.ExamRepository

// ── Teacher (contributor) marks screen ──────────────────────────────────

/**
 * The teacher's marks home: every paper they teach, grouped by exam, with the
 * latest entry / review status of each.
 *
 * Loads the review of each non-resit exam of the current academic year — one call
 * per exam — and falls back to the teacher's class list to tell whether they are
 * assigned anything at all when no paper came back.
 */
class TeacherExamsViewModel(
    private val examRepository: ExamRepository,
    private val attendanceRepository: AttendanceRepository,
    dataChanges: DataChanges,
) : MviViewModel<TeacherExamsState, TeacherExamsIntent, TeacherExamsEffect>(TeacherExamsState()) {

    private var loadJob: Job? = null

    init {
        load()
        // Re-pull the marks overview whenever exam data changes.
        viewModelScope.launch { dataChanges.examsChanged.collect { load() } }
    }

    override fun onIntent(intent: TeacherExamsIntent) {
        when (intent) {
            TeacherExamsIntent.Load -> load()
        }
    }

    /**
     * Each call cancels the previous load before starting its own coroutine, so only the latest
     * load from init, a data change or the Load intent sets the state.
     */
    private fun load() {
        // Only flash the full-screen spinner on the first load; on a data-change
        // refresh keep the list visible and let it update in place.
        setState { it.copy(isLoading = it.papers.isEmpty(), errorMessage = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Resits are dropped after fetching, so they never get a review call.
            val examsResult = examRepository.exams(null, currentAcademicYear())
            val exams = when (examsResult) {
                is AppResult.Success -> examsResult.data.filter { !it.isResit }
                is AppResult.Failure -> return@launch setState {
                    it.copy(isLoading = false, errorMessage = examsResult.error.message)
                }
            }

            // One review call per exam, in parallel.
            val rows = exams.map { exam ->
                async { exam to (examRepository.review(exam.id) as? AppResult.Success)?.data }
            }.awaitAll().flatMap { (exam, review) ->
                review?.classes.orEmpty().flatMap { cls ->
                    cls.papers.map { p ->
                        TeacherPaper(
                            examId = exam.id, examName = exam.name,
                            classId = cls.classId, className = cls.label,
                            paperId = p.paperId, subjectId = p.subjectId,
                            subjectName = p.subjectName, entered = p.entered,
                            total = p.expected, status = p.status,
                            sentBackNote = p.sentBackNote, submittedAt = p.submittedAt,
                            published = cls.isPublished,
                        )
                    }
                }
            }

            // Distinguish "you teach nothing here" from "nothing to show yet". Only
            // worth asking the backend when the marks overview came back empty —
            // otherwise we already know. A failed lookup counts as no classes.
            val hasClasses = if (rows.isNotEmpty()) {
                // Any returned paper means the teacher is assigned something, so the class lookup
                // is skipped.
                true
            } else {
                (attendanceRepository.myClasses() as? AppResult.Success)
                    ?.data?.myClasses.orEmpty().isNotEmpty()
            }

            // An exam whose review call failed contributes no rows and raises no error, so a
            // partial failure shows as a shorter list.
            setState { it.copy(isLoading = false, papers = rows, hasClasses = hasClasses) }
        }
    }
}
