/*
 * Filter choices for reviewing classes, each carrying its display label.
 */
package online.renlenex.app.feature.exams

enum class ReviewFilter(val label: String) { All("All classes"), Ready("Ready"), Marking("Marking"), Published("Published") }
