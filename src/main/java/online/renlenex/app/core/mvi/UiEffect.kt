package online.renlenex.app.core.mvi

/** Marker for a one-shot event the UI consumes exactly once, such as navigation or a snackbar. */
interface UiEffect
