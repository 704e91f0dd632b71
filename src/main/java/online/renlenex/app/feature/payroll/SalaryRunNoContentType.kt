package online.renlenex.app.feature.payroll

/** Default content type: none for every item. */
private object SalaryRunNoContentType : (Any?) -> Nothing? { override fun invoke(it: Any?): Nothing? = null }
