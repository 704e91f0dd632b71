package online.renlenex.app.feature.exams

/**
 * One class's break from the defaults. The inputs are held verbatim, as typed.
 */
data class ClassOverride(
    val max: String,
    val pass: String,
)
