package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

/**
 * One-shot effects of the teacher exams screens.
 */
interface TeacherExamsEffect : UiEffect
