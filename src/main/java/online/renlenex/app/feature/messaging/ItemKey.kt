package online.renlenex.app.feature.messaging

/** Maps a list index to the key produced for that index and its item. */
internal class ItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException for an index outside items, before key runs.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
