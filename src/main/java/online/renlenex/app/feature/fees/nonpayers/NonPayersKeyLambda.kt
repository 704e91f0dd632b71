/*
 * Turns a key function of index and item into an index-only function by looking up the item first.
 */
package online.renlenex.app.feature.fees.nonpayers

import online.renlenex.app.domain.model.NonPayer

/** Per-row key, resolved via the index. */
internal class NonPayersKeyLambda(
    private val key: (Int, NonPayer) -> Any,
    private val items: List<NonPayer>,
) : (Int) -> Any {
    /**
     * Throws when index is outside items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
