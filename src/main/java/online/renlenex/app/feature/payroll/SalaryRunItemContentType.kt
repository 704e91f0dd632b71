package online.renlenex.app.feature.payroll

import online.renlenex.app.domain.model.SalaryRunLine

/** Maps a list index to the content type of the line at that position. */
private class SalaryRunItemContentType(
    private val contentType: (SalaryRunLine) -> Any?,
    private val items: List<SalaryRunLine>,
) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
