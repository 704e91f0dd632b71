package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.LibraryLoan

/** Orders loans by days late, the latest first. */
internal class DaysLateDescending : Comparator<LibraryLoan> {
    /**
     * Passing b before a reverses the order, so 5 days late sorts before 2.
     */
    override fun compare(a: LibraryLoan, b: LibraryLoan): Int = compareValues(b.daysLate, a.daysLate)
}
