package online.renlenex.app.feature.transport

/** Maps a list index to the key of the item at that index. */
internal class ItemKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) :
    Function1<Int, Any> {
    /**
     * index must lie within items; the key comes from the item, not the index.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
