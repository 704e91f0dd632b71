package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

/** Effects for the student subjects screen. */
interface StudentSubjectsEffect : UiEffect
