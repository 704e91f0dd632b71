package online.renlenex.app.feature.fees.charges

import online.renlenex.app.domain.model.ChargeItem

/** Content type lookup for the indexed charge item list: every row shares the same (`null`) content type. */
internal class ChargeItemsTypeSelector(
    private val items: List<ChargeItem>,
) : (Int) -> Any? {
    /**
     * An index outside items throws on the lookup; every valid index returns null.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
