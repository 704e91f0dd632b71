package online.renlenex.app.feature.attendance

/** Key of the item at a given list index. */
private class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index must be within items; key receives the item itself.
        return key(items[index])
    }
}
