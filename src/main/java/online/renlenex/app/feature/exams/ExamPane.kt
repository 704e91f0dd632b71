/*
 * Lists three exam pane values, Compact, Medium and Expanded, which carry no extra data.
 */
package online.renlenex.app.feature.exams

enum class ExamPane { Compact, Medium, Expanded }
