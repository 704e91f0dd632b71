package online.renlenex.app.feature.fees.charges

import online.renlenex.app.domain.model.ChargeItem

/**
 * Key lookup for the indexed charge item list: applies [key] to the position and the item found there.
 */
internal class ChargeItemsKeySelector(
    private val key: (Int, ChargeItem) -> Any,
    private val items: List<ChargeItem>,
) : (Int) -> Any {
    /**
     * Keys must be unique across rows, and an index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
