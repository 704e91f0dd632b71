package online.renlenex.app.feature.messaging

// Maps a list index to the key that `key` gives for the item at that index.
internal class ItemKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Keys must differ between items, because lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
