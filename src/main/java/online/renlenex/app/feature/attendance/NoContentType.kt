package online.renlenex.app.feature.attendance

/** Default content type: none for every item. */
private object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        // Every item gets null, so all items share one content type.
        return null
    }
}
