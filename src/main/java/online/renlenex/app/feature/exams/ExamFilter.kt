/*
 * Defines three exam filters, each carrying a display label that matches its constant name.
 */
package online.renlenex.app.feature.exams

enum class ExamFilter(val label: String) { All("All"), Marking("Marking"), Published("Published") }
