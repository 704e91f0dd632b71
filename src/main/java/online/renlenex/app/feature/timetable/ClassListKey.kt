/*
 * Adapts a per-class key function into one taking a list index; an index outside items throws.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.ClassCoverage

internal class ClassListKey(
    private val key: (ClassCoverage) -> Any,
    private val items: List<ClassCoverage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
