package online.renlenex.app.domain.model

/**
 * A withdrawn run: how many bills it held and when it was withdrawn.
 */
data class WithdrawnRun(
    val bills: Int,
    val on: String?,
)
