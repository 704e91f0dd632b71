/*
 * Two segments of the exams screen, each carrying its display label.
 */
package online.renlenex.app.feature.exams

enum class ExamsSegment(
    val label: String,
) {
    Exams("Exams"),
    Setup("Setup")
}
