/*
 * Names the three wizard stages, each with a display label.
 */
package online.renlenex.app.feature.students.bulk

internal enum class BulkStep(val label: String) { FILE("File"), CHECK("Check"), IMPORT("Import") }
