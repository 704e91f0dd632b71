package online.renlenex.app.feature.attendance

/**
 * Maps an item index of the wide roster to the content type of the row at that index.
 */
class WideStaffRosterContentType(private val contentType: StaffMarkRow.() -> Any?, private val items: List<StaffMarkRow>) : (Int) -> Any? { override fun invoke(index: Int): Any? = items[index].contentType() }
