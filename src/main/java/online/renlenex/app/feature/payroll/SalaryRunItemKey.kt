package online.renlenex.app.feature.payroll

import online.renlenex.app.domain.model.SalaryRunLine

/** Maps a list index to the key of the line at that position. */
private class SalaryRunItemKey(
    private val key: (SalaryRunLine) -> Any,
    private val items: List<SalaryRunLine>,
) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
