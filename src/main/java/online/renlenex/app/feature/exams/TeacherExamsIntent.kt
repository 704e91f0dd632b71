package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

/**
 * Intents of the teacher exams screens.
 */
sealed interface TeacherExamsIntent : UiIntent {
    /**
     * Takes no arguments; a single shared object, so every Load is equal.
     */
    data object Load : TeacherExamsIntent
}
