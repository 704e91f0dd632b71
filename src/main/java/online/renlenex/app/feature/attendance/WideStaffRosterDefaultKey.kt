package online.renlenex.app.feature.attendance

/**
 * Default content type of a wide roster item: none.
 */
object WideStaffRosterDefaultKey : (StaffMarkRow) -> Nothing? { override fun invoke(item: StaffMarkRow): Nothing? = null }
