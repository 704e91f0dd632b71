package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ExamSettings
import online.renlenex.app.domain.model.ResultRule

/** State of the pass rule editor. `settings` holds what was last loaded or saved. */
data class PassRuleState(
    val loading: Boolean = true,
    val settings: ExamSettings? = null,
    /** Result rule code being edited, e.g. "ALL_SUBJECTS". */
    val rule: String = "ALL_SUBJECTS",
    /** Overall pass percentage as typed. */
    val passPercent: String = "",
    /** Maximum papers allowed for a Compartment verdict. */
    val compartmentMax: Int = 1,
    val saving: Boolean = false,
    val error: String? = null,
    val saved: Boolean = false,
) : UiState {

    /**
     * Null unless the text parses to a value above 0 and at most 100, so "0" and "100.5" give null
     * and "100" gives 100.0.
     */
    private val percentValue: Double?
        get() = passPercent.toDoubleOrNull()?.takeIf { it > 0 && it <= 100 }

    /** Validation message for the percentage; null when it is valid or not used by the rule. */
    val percentError: String?
        get() = if (ResultRule.usesOverall(rule) && percentValue == null) "Enter a percentage between 1 and 100" else null

    /** Whether anything here differs from the loaded settings. */
    val dirty: Boolean
        get() = settings?.let {
            // Percentages are compared as numbers, so "40" against a stored "40.0" is unchanged;
            // before any load nothing is dirty.
            rule != it.resultRule ||
                (ResultRule.usesOverall(rule) && percentValue != it.passPercent?.toDoubleOrNull()) ||
                (rule == "ALLOW_COMPARTMENT" && compartmentMax != it.compartmentMax)
        } ?: false

    /**
     * Also false while a save is in flight, so a second Save does nothing.
     */
    val canSave: Boolean
        get() = dirty && percentError == null && !saving

    /**
     * Verdict a fixed sample with an overall of [SAMPLE_OVERALL] percent would get under the rule being edited.
     * Null for NO_DETENTION, which never fails.
     */
    val sampleVerdict: String?
        get() = when (rule) {
            "ALLOW_COMPARTMENT" -> {
                // Loaded values are raised to at least 1, but an edit can still set 0.
                if (compartmentMax >= 1) "Compartment" else "Fail"
            }
            "NO_DETENTION" -> null
            "OVERALL_PERCENT" -> if ((percentValue ?: 101.0) <= SAMPLE_OVERALL) "Pass" else "Fail"
            else -> "Fail"
        }

    /**
     * For OVERALL_PERCENT, the sample's 37.5 passes at 33 and fails at 40; an invalid percentage
     * counts as 101 and fails.
     */
    companion object {
        /** Overall percentage of the sample behind [sampleVerdict]. */
        const val SAMPLE_OVERALL = 37.5
    }
}
