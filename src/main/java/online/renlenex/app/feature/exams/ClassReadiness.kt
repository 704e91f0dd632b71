package online.renlenex.app.feature.exams

/**
 * Where one class stands on readiness: how many papers it has and how many marks are in.
 *
 * A class with no paper yet is not ready, and reads unlike a paper with gaps.
 */
data class ClassReadiness(
    val classId: Long,
    val name: String,
    val papers: Int,
    val entered: Int,
    val expected: Int,
) {
    /**
     * Without the papers check, a class with nothing expected would pass as ready, since 0 >= 0.
     */
    val isReady: Boolean get() = papers > 0 && entered >= expected

    val hasNoPapers: Boolean get() = papers == 0

    /** Marks still expected but not entered, never below zero. */
    val missing: Int get() = (expected - entered).coerceAtLeast(0)
}
