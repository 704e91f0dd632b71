package online.renlenex.app.feature.auth.register

/** One progress dot's state. */
private enum class DotState { Current, Done, Todo }
