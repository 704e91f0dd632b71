package online.renlenex.app.domain.model

import kotlinx.datetime.LocalDate

/**
 * A day's total fee collection.
 */
data class DayCollection(val date: LocalDate, val total: Double)
