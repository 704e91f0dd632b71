package online.renlenex.app.feature.transport

/** Default item lambda that yields null for every item. */
internal object NullItemLambda : Function1<Any?, Any?> {
    /**
     * Ignores its argument, so every item gets the same null result.
     */
    override fun invoke(p1: Any?): Any? = null
}
