package online.renlenex.app.feature.attendance

/**
 * Default content type of a compact roster item: none.
 */
object CompactStaffRosterDefaultKey : (StaffMarkRow) -> Nothing? { override fun invoke(item: StaffMarkRow): Nothing? = null }
