package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.moneyToPaise
import online.renlenex.app.domain.model.FareBand

/**
 * Drafts are matched to stored bands by id; a change in count alone counts as a change.
 */
data class FaresState(
    val loading: Boolean = true,
    val canEdit: Boolean = false,
    val bands: List<FareBand> = emptyList(),
    val drafts: List<BandDraft> = emptyList(),
    val months: Set<Int> = emptySet(),
    /** The months last saved — the baseline the draft diffs against. */
    val savedMonths: Set<Int> = emptySet(),
    val saving: Boolean = false,
    val error: String? = null,
    /** Per-band error, keyed by band id. */
    val rowErrors: Map<Long, String> = emptyMap(),
) : UiState {
    /** Has a band been added or removed, or drafted to a label, amount or
     *  frequency other than the stored one? */
    val bandsChanged: Boolean
        get() = drafts.size != bands.size ||
            drafts.any { d ->
                val b = bands.firstOrNull { it.id == d.id } ?: return@any true
                // The label is trimmed and amounts go through moneyToPaise, so spacing or
                // spellings of the same sum don't count as edits.
                d.label.trim() != b.label ||
                    moneyToPaise(d.amount) != moneyToPaise(b.amount) ||
                    d.frequency != b.billingFrequency
            }

    /** Has the service-month set been drafted to differ from the saved one? */
    val monthsChanged: Boolean
        get() = months != savedMonths

    /** Anything in the draft that differs from what is saved? */
    val hasChanges: Boolean
        get() = bandsChanged || monthsChanged

    /** One line per stored band whose fare is drafted to a new amount, plus a
     *  note that already issued bills stay as they are. */
    val consequences: List<String>
        get() = buildList {
            // Drafts with no matching stored band are skipped, so only existing bands get a line.
            drafts.forEach { d ->
                val b = bands.firstOrNull { it.id == d.id } ?: return@forEach
                // An unchanged or blank amount gives no line.
                if (moneyToPaise(d.amount) == moneyToPaise(b.amount) || d.amount.isBlank()) return@forEach
                add(
                    "${b.label} goes from ${formatInrFull(b.amount)} to ${formatInrFull(d.amount)}. " +
                        if (b.students > 0) "${b.students} student${if (b.students == 1) "" else "s"} on " +
                            "${b.stops} stop${if (b.stops == 1) "" else "s"} pay the new fare from the " +
                            "next bill." else if (b.stops > 0) "Nobody boards at its ${b.stops} stop" +
                            "${if (b.stops == 1) "" else "s"} yet." else "No stop uses it yet.",
                )
            }
            // Added once, after all band lines, whenever any stored band's amount differs.
            if (drafts.any { d -> bands.any { it.id == d.id && moneyToPaise(d.amount) != moneyToPaise(it.amount) } }) {
                add("Bills already issued don't change.")
            }
        }
}
