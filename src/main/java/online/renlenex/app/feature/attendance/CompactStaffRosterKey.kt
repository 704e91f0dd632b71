package online.renlenex.app.feature.attendance

/**
 * Maps an item index of the compact roster to the key of the row at that index.
 */
class CompactStaffRosterKey(private val key: StaffMarkRow.() -> Any, private val items: List<StaffMarkRow>) : (Int) -> Any { override fun invoke(index: Int): Any = items[index].key() }
