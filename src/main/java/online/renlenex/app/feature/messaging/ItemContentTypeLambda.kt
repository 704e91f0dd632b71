package online.renlenex.app.feature.messaging

// Maps a list index to the content type that `contentType` gives for the
// item at that index.
internal class ItemContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException here.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
