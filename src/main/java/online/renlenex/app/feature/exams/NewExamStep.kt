package online.renlenex.app.feature.exams

/** Which pane of the two-step wizard is showing. */
enum class NewExamStep { Details, Classes }
