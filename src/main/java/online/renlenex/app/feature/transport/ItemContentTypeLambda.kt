package online.renlenex.app.feature.transport

/** Maps a list index to the content type of the item at that index. */
internal class ItemContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    Function1<Int, Any?> {
    /**
     * index must lie within items; a null content type is returned unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
