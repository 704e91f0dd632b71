package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.ClassCoverage

// Default content type for the class list: no item has one.
internal object ClassListNoKey : (ClassCoverage) -> Any? {
    /**
     * Ignores the item, so one shared instance serves every row.
     */
    override fun invoke(item: ClassCoverage): Any? = null
}
