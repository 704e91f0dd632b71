/*
 * Adapts a per-teacher key function into a lookup by list index.
 */
package online.renlenex.app.feature.timetable

internal class TeacherListKey(
    private val key: (PrintableTeacher) -> Any,
    private val items: List<PrintableTeacher>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
