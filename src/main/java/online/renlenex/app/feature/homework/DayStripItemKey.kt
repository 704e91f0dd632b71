/*
 * Turns a key function of index and item into a key lookup that takes only an index over items.
 */
package online.renlenex.app.feature.homework

class DayStripItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
