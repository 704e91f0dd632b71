package online.renlenex.app.domain.model

/** Full run detail: a summary plus its lines. */
data class SalaryRun(val summary: SalaryRunSummary, val lines: List<SalaryRunLine>)
