package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

/**
 * User intentions for the final result setup: weight each exam that counts, pick a
 * result format + grade scale, and save.
 */
sealed interface FinalResultIntent : UiIntent {
    /** Open the screen — load the exam set + current setup. */
    data object Load : FinalResultIntent

    /** Set / edit one exam's weight percentage (a string as typed; blank = no weight). */
    data class Weight(val examId: Long, val value: String) : FinalResultIntent

    /** Set the result format (e.g. `MARKS_GRADE`). */
    data class Format(val value: String) : FinalResultIntent

    /** Set the grade scale to render by (null = none chosen). */
    data class Scale(val id: Long?) : FinalResultIntent

    /** Save the setup. */
    data object Save : FinalResultIntent
}
