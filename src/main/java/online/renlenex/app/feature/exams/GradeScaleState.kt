package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.GradeScale
import online.renlenex.app.domain.model.SchoolClass

/**
 * State for the grade scale screen.
 *
 * `bands` is the draft being edited.
 * `problem` describes why a draft can't be saved, or null when it can.
 */
data class GradeScaleState(
    val isLoading: Boolean = true,
    val scaleId: Long? = null,
    val presetKey: String? = null,
    val bands: List<BandDraft> = emptyList(),
    val customising: Boolean = false,
    val saving: Boolean = false,
    /** `SCHOLASTIC` or `CO_SCHOLASTIC`. */
    val usage: String = "SCHOLASTIC",
    val allScales: List<GradeScale> = emptyList(),
    val classes: List<SchoolClass> = emptyList(),
    val overrides: Map<Long, Long> = emptyMap(),
    val showOverrides: Boolean = false,
    val errorMessage: String? = null,
) : UiState {

    val isCoScholastic get() = usage == "CO_SCHOLASTIC"
    val presets get() = if (isCoScholastic) CO_SCHOLASTIC_PRESETS else GRADE_PRESETS

    /** Scholastic scales only. */
    val scholasticScales get() = allScales.filter { it.usage == "SCHOLASTIC" }

    /** Name of the class's override scale, else "Campus default". */
    fun overrideName(classId: Long): String {
        val id = overrides[classId]
        // An override pointing at a scale missing from allScales also shows "Campus default".
        return if (id != null) allScales.firstOrNull { it.id == id }?.name ?: "Campus default"
        else "Campus default"
    }

    /** Highest band first. */
    val ordered get() = bands.sortedByDescending { it.from.toDoubleOrNull() ?: -1.0 }

    /**
     * Rules are checked in order and only the first failure is reported, so a blank grade hides
     * any mark problem.
     */
    val problem: String?
        get() = when {
            // An empty list is valid, so the "NONE" presets can be saved with no bands.
            bands.isEmpty() -> null
            bands.any { it.grade.isBlank() } -> "Every band needs a grade name"

            isCoScholastic -> {
                // Only grade names are checked; they must differ ignoring case and surrounding spaces.
                if (bands.map { it.grade.trim().lowercase() }.distinct().size != bands.size) "Two grades are the same" else null
            }

            else -> {
                val marks = bands.map { it.from.trim().toDoubleOrNull() }
                when {
                    marks.any { it == null } -> "Every band needs a starting mark"
                    marks.filterNotNull().any { it < 0 || it > 100 } -> "Starting marks must be between 0 and 100"
                    // The check compares parsed values, so "91" and "91.0" count as the same mark.
                    // Nulls are already ruled out, so the sizes are comparable.
                    marks.filterNotNull().distinct().size != marks.size -> "Two bands start at the same mark"
                    // Otherwise a score below the lowest band resolves to no grade.
                    marks.filterNotNull().min() != 0.0 ->
                        "Nothing covers marks below ${marks.filterNotNull().min()}% — the lowest band must start at 0"
                    else -> null
                }
            }
        }

    val isValid get() = problem == null
}
