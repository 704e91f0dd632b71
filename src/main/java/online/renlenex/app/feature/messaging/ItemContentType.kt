package online.renlenex.app.feature.messaging

/** Content type per index; items carry no content type, so this is always null. */
internal class ItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read throws for an index outside items, matching ItemKey.
        items[index]
        return null
    }
}
