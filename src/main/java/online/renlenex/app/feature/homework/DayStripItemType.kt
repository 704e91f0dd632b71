package online.renlenex.app.feature.homework

class DayStripItemType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // All day chips share the default (null) content type; the lookup still checks the index.
    override fun invoke(index: Int): Any? {
        // Reading the item makes an out-of-range index throw, even though the returned type is
        // always null.
        items[index]
        return null
    }
}
