package online.renlenex.app.domain.model

/**
 * The label shown for an admission number: `Adm <number>` when it is made
 * only of digits, otherwise the number as it is.
 */
fun admissionLabel(number: String): String =
    if (number.isNotEmpty() && number.all { it.isDigit() }) "Adm $number"
    else number

/**
 * IDs of ledger rows that have been reversed — a row whose id appears in
 * another row's [LedgerEntry.reversesId].
 */
fun List<LedgerEntry>.reversedEntryIds(): Set<Long> =
    mapNotNullTo(mutableSetOf()) { it.reversesId }
