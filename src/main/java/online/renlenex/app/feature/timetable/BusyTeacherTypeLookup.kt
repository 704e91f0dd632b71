/*
 * Adapts a per-item content-type function into a lookup by index into items.
 */
package online.renlenex.app.feature.timetable

class BusyTeacherTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int) =
        contentType(items[index])
}
