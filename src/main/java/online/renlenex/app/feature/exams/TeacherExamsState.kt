/*
 * Holds the teacher exams screen state, a list of papers plus loading, class and error flags, and
 * derives from it an exam-grouped view and an outstanding count.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState

/**
 * Both getters recompute on each access. Groups order by examId descending as strings, and within
 * each group false sorts before true, so unpublished papers come first, then unsubmitted ones,
 * with SENT_BACK ahead of the rest.
 */
data class TeacherExamsState(
    val isLoading: Boolean = true,
    val papers: List<TeacherPaper> = emptyList(),
    val hasClasses: Boolean = true,
    val errorMessage: String? = null,
) : UiState {

    /** Papers grouped by exam, with drafts and sent-backs first within each exam. */
    val byExam: List<Pair<String, List<TeacherPaper>>> get() =
        papers.groupBy { it.examId to it.examName }
            .entries.sortedByDescending { it.key.first }
            .map { (key, group) ->
                key.second to group.sortedWith(
                    compareBy({ it.published }, { it.status == "SUBMITTED" },
                        { it.status != "SENT_BACK" }, { it.subjectName }, { it.className }),
                )
            }

    /** Number of papers still outstanding. */
    val outstanding: Int get() = papers.count { it.outstanding }
}
