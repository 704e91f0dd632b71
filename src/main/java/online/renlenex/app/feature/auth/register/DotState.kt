package online.renlenex.app.feature.auth.register

/** One progress dot's state. */
internal enum class DotState { Current, Done, Todo }
