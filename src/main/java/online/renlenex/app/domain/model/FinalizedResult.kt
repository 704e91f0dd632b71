package online.renlenex.app.domain.model

/** A finalized class result — the run plus its students. */
data class FinalizedResult(
    val run: ResultRun,
    val students: List<FinalizedStudent> = emptyList(),
)
