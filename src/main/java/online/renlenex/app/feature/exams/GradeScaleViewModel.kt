/*
 * Holds the preset grading schemes and a view model that loads, edits and saves the grade scale
 * for one usage, along with per-class scale overrides. Intents arrive through onIntent and update
 * state through setState. Editing, adding or removing a band clears presetKey, which changes the
 * name a save chooses. load first fetches the scale list with no usage argument and starts loading
 * overrides, then fetches the scales for the current usage and drafts the default one. save turns
 * the draft into GradeBand values, creates or updates the scale, then notifies data changes and
 * emits Saved.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.GradeBand
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository

/** Preset grading schemes, pre-filled and editable. */
val GRADE_PRESETS = listOf(
    GradePreset(
        "CBSE", "CBSE · 9 point", "A1 A2 B1 B2 C1 C2 D E1 E2",
        listOf(
            BandDraft("A1", "91", "10.0"), BandDraft("A2", "81", "9.0"),
            BandDraft("B1", "71", "8.0"), BandDraft("B2", "61", "7.0"),
            BandDraft("C1", "51", "6.0"), BandDraft("C2", "41", "5.0"),
            BandDraft("D", "33", "4.0"), BandDraft("E1", "21"), BandDraft("E2", "0"),
        ),
    ),
    GradePreset(
        "LETTERS", "Simple letters", "A B C D F",
        listOf(
            BandDraft("A", "80"), BandDraft("B", "65"), BandDraft("C", "50"),
            BandDraft("D", "33"), BandDraft("F", "0"),
        ),
    ),
    GradePreset(
        "PASSFAIL", "Pass / Fail only", "No letter grades",
        listOf(BandDraft("Pass", "33"), BandDraft("Fail", "0")),
    ),
    GradePreset("NONE", "Marks only", "Mark sheets show no grade column", emptyList()),
)

/**
 * Presets for the co-scholastic tab. A preset pre-fills the letter list,
 * editable like the rest. These carry no marks.
 */
val CO_SCHOLASTIC_PRESETS = listOf(
    GradePreset("THREE", "3 point", "A B C", listOf(BandDraft("A", ""), BandDraft("B", ""), BandDraft("C", ""))),
    GradePreset("FIVE", "5 point", "A B C D E", listOf(BandDraft("A", ""), BandDraft("B", ""), BandDraft("C", ""), BandDraft("D", ""), BandDraft("E", ""))),
    GradePreset("NONE", "No list", "Any grade a teacher types is accepted", emptyList()),
)

/** Drops trailing zeros after a decimal point, and the point itself if nothing is left after it. */
internal fun String.trimTrailingZeros(): String =
    if (contains('.')) trimEnd('0').trimEnd('.') else this

/**
 * Edits the grade scale of the selected usage, either from a preset or as custom bands,
 * and manages the per-class scale overrides.
 */
class GradeScaleViewModel(
    private val examRepository: ExamRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
    private val classRepository: ClassRepository,
) : MviViewModel<GradeScaleState, GradeScaleIntent, GradeScaleEffect>(GradeScaleState()) {

    /**
     * The first load runs when the view model is built, using the usage from the initial state.
     */
    init {
        load()
    }

    override fun onIntent(intent: GradeScaleIntent) {
        when (intent) {
            GradeScaleIntent.Load -> load()
            is GradeScaleIntent.UsageSelected -> switchUsage(intent.usage)
            GradeScaleIntent.ToggleOverrides -> setState { it.copy(showOverrides = !it.showOverrides) }
            is GradeScaleIntent.OverrideChanged -> setOverride(intent.classId, intent.scaleId)
            is GradeScaleIntent.PresetSelected -> selectPreset(intent.key)
            // Only the flag changes here; the bands stay as they are.
            GradeScaleIntent.Customise -> setState { it.copy(customising = true) }
            is GradeScaleIntent.GradeChanged -> editBand(intent.index) { it.copy(grade = intent.value) }
            is GradeScaleIntent.FromChanged ->
                editBand(intent.index) { it.copy(from = intent.value.filter(Char::isDigit)) }
            is GradeScaleIntent.RemoveBand -> setState {
                // Clearing presetKey here and in AddBand makes the saved name fall back to a
                // generic one.
                it.copy(presetKey = null, bands = it.bands.filterIndexed { i, _ -> i != intent.index })
            }
            GradeScaleIntent.AddBand -> setState { it.copy(presetKey = null, bands = it.bands + BandDraft("", "")) }
            GradeScaleIntent.Save -> save()
        }
    }

    private fun campusId(): Long? {
        val user = authRepository.currentUser()
        // Only a super admin scopes requests by the active campus; every other user passes null.
        return if (user != null && user.isSuperAdmin) campusRepository.activeCampusId() else null
    }

    private fun load() {
        setState { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val usage = currentState.usage
            // A failed fetch gives an empty list rather than an error, so overrideName falls back
            // to "Campus default".
            val all = (examRepository.gradeScales(campusId()) as? AppResult.Success)?.data.orEmpty()
            setState { it.copy(allScales = all) }
            // loadOverrides launches its own coroutine, so it runs alongside the usage fetch below
            // and is not awaited.
            loadOverrides()
            val result = examRepository.gradeScales(campusId(), usage)
            // A later usage switch supersedes this load, so its result is dropped.
            if (currentState.usage != usage) return@launch
            when (result) {
                is AppResult.Success -> {
                    // The default scale wins, else the first one. With no scales, scale is null,
                    // the draft is empty and scaleId is null, so a later save creates a new scale.
                    val scale = result.data.firstOrNull { it.isDefault } ?: result.data.firstOrNull()
                    // trimTrailingZeros turns a stored "91.00" into "91", so the draft can equal
                    // the preset strings that matchPreset compares.
                    val bands = scale?.bands?.map {
                        BandDraft(it.grade, it.from.trimTrailingZeros(), it.gradePoint)
                    } ?: emptyList()
                    // An empty draft matches the NONE preset, whose band list is also empty. That
                    // gives presetKey "NONE" and customising false.
                    setState {
                        it.copy(
                            isLoading = false, scaleId = scale?.id, presetKey = matchPreset(bands),
                            bands = bands, customising = bands.isNotEmpty() && matchPreset(bands) == null,
                        )
                    }
                }
                is AppResult.Failure -> setState { it.copy(isLoading = false, errorMessage = result.error.message) }
            }
        }
    }

    private fun selectPreset(key: String) {
        // An unknown key is ignored.
        val preset = currentState.presets.firstOrNull { it.key == key } ?: return
        setState { it.copy(presetKey = key, bands = preset.bands) }
    }

    /** Switches to the scale of another usage and reloads it. */
    private fun switchUsage(usage: String) {
        if (usage == currentState.usage) return
        // scaleId is cleared so that a save made before the reload finishes cannot update the
        // other usage's scale.
        setState {
            it.copy(usage = usage, bands = emptyList(), presetKey = null, customising = false, scaleId = null)
        }
        load()
    }

    private fun setOverride(classId: Long, scaleId: Long?) {
        // The previous entry, possibly null, is captured for the rollback below.
        val before = currentState.overrides[classId]
        // The override map is updated before the request so the picker reacts at once. This
        // class's previous entry is restored if the request fails.
        setState { it.copy(overrides = if (scaleId == null) it.overrides - classId else it.overrides + (classId to scaleId)) }
        viewModelScope.launch {
            val result = examRepository.setClassGradeScales(classId, scaleId, null)
            // The rollback restores only this class's entry, and only if no later change replaced it.
            if (result is AppResult.Failure) setState {
                val restored = when {
                    // If the entry no longer equals scaleId, a later change has replaced it, and
                    // that change is kept.
                    it.overrides[classId] != scaleId -> it.overrides
                    before == null -> it.overrides - classId
                    else -> it.overrides + (classId to before)
                }
                it.copy(overrides = restored, errorMessage = result.error.message)
            }
        }
    }

    /**
     * FromChanged passes only digits, so starts edited here are whole numbers, which the toInt
     * call in save depends on.
     */
    private fun editBand(index: Int, edit: (BandDraft) -> BandDraft) {
        setState { it.copy(presetKey = null, bands = it.bands.mapIndexed { i, b -> if (i == index) edit(b) else b }) }
    }

    private fun save() {
        val s = currentState
        // Invalid drafts and saves already in flight are ignored, so a double tap sends only one
        // request.
        if (!s.isValid || s.saving) return
        setState { it.copy(saving = true, errorMessage = null) }
        // The bands are built from the snapshot s before the coroutine runs, so later edits do not
        // change this save.
        val bands = if (s.isCoScholastic) {
            // Co-scholastic bands are saved without a marks range.
            s.bands.map { GradeBand(it.grade.trim(), "0", "0") }
        } else {
            val ordered = s.ordered
            // Example: starts 91, 81 and 0, sorted in descending order, give the ranges 91–100,
            // 81–90 and 0–80. The top band always ends at 100.
            ordered.mapIndexed { i, band ->
                val from = band.from.trim()
                // Each band ends one mark below the start of the band above it.
                val to = if (i == 0) "100" else (ordered[i - 1].from.trim().toInt() - 1).toString()
                // The grade point passes through unchanged. Co-scholastic bands carry none.
                GradeBand(band.grade.trim(), from, to, band.point)
            }
        }
        viewModelScope.launch {
            // A preset label is used only while presetKey is still set. For example, the
            // co-scholastic THREE preset saves as "Co-scholastic · 3 point".
            val cur = s.presets.firstOrNull { it.key == s.presetKey }
            val label = cur?.label
            val name = when {
                label != null && s.isCoScholastic -> "Co-scholastic · $label"
                label != null -> label
                s.isCoScholastic -> "Co-scholastic grades"
                else -> "School grades"
            }
            // An existing scaleId is updated in place. Otherwise a new scale is created for the
            // current campus scope and usage.
            val result = s.scaleId?.let { examRepository.updateGradeScale(it, name, bands) }
                ?: examRepository.createGradeScale(name, bands, campusId(), s.usage)
            when (result) {
                is AppResult.Success -> {
                    // Storing the returned id makes the next save an update rather than another
                    // create.
                    setState { it.copy(scaleId = result.data.id, saving = false) }
                    // Other screens are told about the change before the Saved effect is sent.
                    dataChanges.notifyExamsChanged()
                    sendEffect(GradeScaleEffect.Saved)
                }
                is AppResult.Failure -> setState { it.copy(saving = false, errorMessage = result.error.message) }
            }
        }
    }

    private fun loadOverrides() {
        viewModelScope.launch {
            // If the class list fails to load, there are no classes and so no overrides.
            val classes = (classRepository.list(null, campusId()) as? AppResult.Success)?.data?.items ?: emptyList()
            setState { it.copy(classes = classes) }
            // Each class is fetched in turn. Classes whose fetch fails or that have no scholastic
            // scale id get no entry, so they show "Campus default".
            val pairs = classes.mapNotNull { klass ->
                (examRepository.classGradeScales(klass.id) as? AppResult.Success)?.data
                    ?.scholasticScaleId?.let { klass.id to it }
            }
            // The whole override map is replaced by the fetched pairs.
            setState { it.copy(overrides = pairs.toMap()) }
        }
    }

    /**
     * Grade and starting-mark pairs are compared after sorting by grade, and grade points are
     * ignored. So a CBSE draft with a changed point still matches "CBSE". Only presets of the
     * current usage are checked.
     */
    private fun matchPreset(bands: List<BandDraft>): String? =
        currentState.presets.firstOrNull { preset ->
            preset.bands.size == bands.size &&
                preset.bands.sortedBy { it.grade }.map { it.grade to it.from } ==
                bands.sortedBy { it.grade }.map { it.grade to it.from }
        }?.key
}
