package online.renlenex.app.feature.attendance

/** Content type of the item at a given list index. */
private class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index must be within items; contentType receives the item itself.
        return contentType(items[index])
    }
}
