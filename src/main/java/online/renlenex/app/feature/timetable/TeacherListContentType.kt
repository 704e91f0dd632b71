/*
 * Adapts a per-teacher content-type function into one that takes a list index instead.
 */
package online.renlenex.app.feature.timetable

internal class TeacherListContentType(
    private val contentType: (PrintableTeacher) -> Any?,
    private val items: List<PrintableTeacher>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
