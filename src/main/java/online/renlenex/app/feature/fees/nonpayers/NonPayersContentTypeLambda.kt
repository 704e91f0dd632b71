package online.renlenex.app.feature.fees.nonpayers

import online.renlenex.app.domain.model.NonPayer

/** Separate callable object for the content-type lambda. */
internal class NonPayersContentTypeLambda(
    private val items: List<NonPayer>,
) : (Int) -> Any? {
    /**
     * Always yields null, but an out-of-range index still throws here.
     */
    override fun invoke(index: Int): Any? = items[index].let { index.let { null } }
}
