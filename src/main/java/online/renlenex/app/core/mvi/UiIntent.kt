package online.renlenex.app.core.mvi

/** Marker for a user event delivered from the UI to the ViewModel via [MviViewModel.onIntent]. */
interface UiIntent
