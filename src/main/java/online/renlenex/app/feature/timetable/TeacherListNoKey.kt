package online.renlenex.app.feature.timetable

// Default content type for the teacher list: no item has one.
internal object TeacherListNoKey : (PrintableTeacher) -> Any? {
    /**
     * Ignores the item, so one shared instance serves every row.
     */
    override fun invoke(item: PrintableTeacher): Any? = null
}
