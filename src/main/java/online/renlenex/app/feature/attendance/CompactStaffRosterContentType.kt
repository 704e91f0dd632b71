package online.renlenex.app.feature.attendance

/**
 * Maps an item index of the compact roster to the content type of the row at that index.
 */
class CompactStaffRosterContentType(private val contentType: StaffMarkRow.() -> Any?, private val items: List<StaffMarkRow>) : (Int) -> Any? { override fun invoke(index: Int): Any? = items[index].contentType() }
