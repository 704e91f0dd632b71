package online.renlenex.app.feature.payroll

// Content type for month list items: always null.
private object PickMonthItemType : (Any?) -> Any? {
    /**
     * Matches the lazy list default, so all month rows share one type.
     */
    override fun invoke(item: Any?): Any? = null
}
