package online.renlenex.app.feature.library

/** Overdue-report audience filter. */
enum class OverdueFilter(val label: String) { ALL("All"), STUDENTS("Students"), STAFF("Staff") }
