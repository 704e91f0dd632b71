package online.renlenex.app.core.mvi

/** Marker for a screen's single immutable state. */
interface UiState
