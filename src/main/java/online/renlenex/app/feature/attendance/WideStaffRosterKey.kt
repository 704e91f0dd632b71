package online.renlenex.app.feature.attendance

/**
 * Maps an item index of the wide roster to the key of the row at that index.
 */
class WideStaffRosterKey(private val key: StaffMarkRow.() -> Any, private val items: List<StaffMarkRow>) : (Int) -> Any { override fun invoke(index: Int): Any = items[index].key() }
