/*
 * Ties one day to a selection callback, so it can act as a click handler that takes no arguments.
 */
package online.renlenex.app.feature.homework

import kotlinx.datetime.LocalDate

internal class DaySelectAction(
    private val onSelect: (LocalDate) -> Unit,
    private val day: LocalDate,
) : () -> Unit {
    override fun invoke() {
        onSelect(day)
    }
}
