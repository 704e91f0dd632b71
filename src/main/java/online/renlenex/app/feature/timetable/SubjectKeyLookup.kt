/*
 * Adapts a per-item key function into a lookup by index into items.
 */
package online.renlenex.app.feature.timetable

class SubjectKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int) =
        key(items[index])
}
