/*
 * Adapts a per-class content-type function into one that takes a list index, by reading items at
 * that index.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.ClassCoverage

internal class ClassListContentType(
    private val contentType: (ClassCoverage) -> Any?,
    private val items: List<ClassCoverage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
