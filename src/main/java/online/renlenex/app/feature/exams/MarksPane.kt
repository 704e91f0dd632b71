package online.renlenex.app.feature.exams

/** Which grid layout the marks pane uses. */
enum class MarksPane { Stacked, Rows, RowsWithPanel }
