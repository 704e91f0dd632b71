/*
 * A function that maps every item, of any type, to null.
 */
package online.renlenex.app.feature.timetable

internal object SubjectNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
