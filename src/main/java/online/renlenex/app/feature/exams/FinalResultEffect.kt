package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

// ── Effects — fire once, never retained ─────────
sealed interface FinalResultEffect : UiEffect
