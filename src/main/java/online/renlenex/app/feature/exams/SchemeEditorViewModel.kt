/*
 * Backs an editor form for one assessment scheme, which is a named set of marked parts tied to a
 * class and subject. On creation it loads the lookup lists and, when editing, the stored scheme,
 * then fills the form state from them. Each user intent replaces the state with an edited copy.
 * Save and Delete call ExamRepository, put any failure message into the state and report success
 * through a one-off effect.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ComponentType
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository

/** Create or edit an assessment scheme; [schemeId] null means a new scheme. */
class SchemeEditorViewModel(
    private val schemeId: Long?,
    private val examRepository: ExamRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<SchemeEditorState, SchemeEditorIntent, SchemeEditorEffect>(SchemeEditorState()) {

    /**
     * Loading starts as soon as the view model exists, so the lookup lists and the scheme are
     * requested before any intent arrives.
     */
    init {
        load()
    }

    /**
     * Renaming a part also rebuilds its code from the first 12 characters, uppercased, with only
     * letters and digits kept; "Lab 1" becomes "LAB1", so a code can be shorter than 12
     * characters.
     */
    override fun onIntent(intent: SchemeEditorIntent) {
        when (intent) {
            is SchemeEditorIntent.NameChanged -> setState { it.copy(name = intent.value) }
            is SchemeEditorIntent.ClassChanged -> setState { it.copy(classId = intent.value) }
            is SchemeEditorIntent.SubjectChanged -> setState { it.copy(subjectId = intent.value) }
            is SchemeEditorIntent.TotalChanged -> setState { it.copy(total = marksOnly(intent.value)) }
            is SchemeEditorIntent.PassChanged -> setState { it.copy(pass = marksOnly(intent.value)) }
            is SchemeEditorIntent.ResultRuleChanged ->
                setState { it.copy(resultRule = intent.value) }
            is SchemeEditorIntent.PartTypeChanged -> editPart(intent.index) { part ->
                val type = currentState.types.firstOrNull { it.id == intent.typeId }
                // The check uses the part before the edit. A part still carrying its old type's
                // name or code gets both name and code from the new type, while custom text is
                // kept.
                val keepName = part.name.isNotBlank() && !namedAfterType(part, currentState.types)
                val keepCode = part.code.isNotBlank() && !namedAfterType(part, currentState.types)
                // If the chosen type id is not in the list, a replaced code or name becomes empty.
                part.copy(
                    componentTypeId = intent.typeId,
                    code = if (keepCode) part.code else type?.code?.take(12).orEmpty(),
                    name = if (keepName) part.name else type?.name.orEmpty(),
                )
            }
            is SchemeEditorIntent.PartNameChanged -> editPart(intent.index) { part ->
                part.copy(
                    name = intent.value,
                    code = intent.value.take(12).uppercase().filter { it.isLetterOrDigit() },
                )
            }
            is SchemeEditorIntent.PartMaxChanged ->
                editPart(intent.index) { it.copy(max = marksOnly(intent.value)) }
            is SchemeEditorIntent.PartMinChanged ->
                editPart(intent.index) { it.copy(min = marksOnly(intent.value)) }
            // A new part defaults to the first loaded type, or to id 0 with an empty code and name
            // when no types loaded.
            SchemeEditorIntent.PartAdded -> setState {
                val first = it.types.firstOrNull()
                it.copy(
                    parts = it.parts + PartDraft(
                        componentTypeId = first?.id ?: 0L,
                        code = first?.code?.take(12).orEmpty(),
                        name = first?.name.orEmpty(),
                    ),
                )
            }
            is SchemeEditorIntent.PartRemoved ->
                setState { it.copy(parts = it.parts.filterIndexed { i, _ -> i != intent.index }) }
            is SchemeEditorIntent.Save -> save(intent.activate)
            SchemeEditorIntent.Delete -> delete()
        }
    }

    /**
     * Only super admins scope requests to the active campus; for any other user, including when no
     * user is signed in, every call passes a null campus.
     */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private fun load() {
        viewModelScope.launch {
            val year = currentAcademicYear()
            // A failed lookup gives an empty list here and does not show an error; only the scheme
            // fetch below can set an error message.
            val types = (examRepository.componentTypes(campusId()) as? AppResult.Success)?.data.orEmpty()
            val subjects = (examRepository.subjects(campusId(), true) as? AppResult.Success)?.data.orEmpty()
            val classes = (classRepository.list(null, campusId(), year) as? AppResult.Success)?.data?.items.orEmpty()
            // Schemes are fetched only when editing, so a new scheme has a null result and skips
            // the failure branch.
            val schemesResult = schemeId?.let { examRepository.assessmentSchemes(campusId(), year) }
            if (schemesResult is AppResult.Failure) {
                setState {
                    it.copy(
                        isLoading = false,
                        academicYear = year,
                        types = types,
                        subjects = subjects,
                        classes = classes,
                        schemeId = schemeId,
                        errorMessage = schemesResult.error.message,
                    )
                }
                return@launch
            }
            // The scheme is found by id in the year's list; if it is missing, existing is null and
            // the form falls back to new-scheme defaults with a null schemeId.
            val existing = schemeId?.let {
                (schemesResult as? AppResult.Success)?.data
                    ?.firstOrNull { scheme -> scheme.id == it }
            }
            // For a new scheme, name and total keep any earlier values, pass becomes empty and
            // status becomes DRAFT.
            setState {
                it.copy(
                    isLoading = false,
                    academicYear = year,
                    types = types,
                    subjects = subjects,
                    classes = classes,
                    schemeId = existing?.id,
                    name = existing?.name ?: it.name,
                    classId = existing?.classId,
                    subjectId = existing?.subjectId,
                    total = existing?.totalMarks?.whole() ?: it.total,
                    pass = existing?.passMarks?.whole().orEmpty(),
                    resultRule = existing?.resultRule,
                    status = existing?.status ?: "DRAFT",
                    parts = if (existing != null) {
                        existing.components.map { c ->
                            PartDraft(
                                componentTypeId = c.componentTypeId,
                                code = c.code,
                                name = c.name,
                                max = c.maxMarks.whole(),
                                min = c.minPassMarks?.whole().orEmpty(),
                            )
                        }
                    } else {
                        // A new scheme starts with one Theory part worth 100. Its type id is the
                        // THEORY type's id, then the first type's id, then 0.
                        listOf(PartDraft(componentTypeId = types.firstOrNull { t -> t.code == "THEORY" }?.id ?: types.firstOrNull()?.id ?: 0L, code = "THEORY", name = "Theory", max = "100"))
                    },
                )
            }
        }
    }

    /**
     * An index outside the list matches no part, so the parts are left unchanged.
     */
    private fun editPart(index: Int, edit: (PartDraft) -> PartDraft) = setState {
        it.copy(parts = it.parts.mapIndexed { i, part -> if (i == index) edit(part) else part })
    }

    /**
     * Activate picks the saved status: ACTIVE when true, DRAFT when false.
     */
    private fun save(activate: Boolean) {
        val state = currentState
        // When canSave is false the call returns without changing state or showing a message.
        if (!state.canSave) return
        setState { it.copy(saving = true, errorMessage = null) }
        viewModelScope.launch {
            // The draft comes from the state read before the coroutine started, so edits made
            // while saving are not in this request.
            val draft = state.copy(status = if (activate) "ACTIVE" else "DRAFT")
            when (
                val result = examRepository.saveAssessmentScheme(
                    id = state.schemeId,
                    scheme = draft.toScheme(),
                    campusId = campusId(),
                )
            ) {
                is AppResult.Success -> {
                    // Storing the returned id means a later save passes that id for the same
                    // scheme, and the status comes from the saved result.
                    setState { it.copy(saving = false, schemeId = result.data.id, status = result.data.status) }
                    sendEffect(SchemeEditorEffect.Saved)
                }
                is AppResult.Failure -> setState { it.copy(saving = false, errorMessage = result.error.message) }
            }
        }
    }

    private fun delete() {
        // A scheme that was never saved has no id, so Delete does nothing for it.
        val id = currentState.schemeId ?: return
        setState { it.copy(saving = true, errorMessage = null) }
        viewModelScope.launch {
            // On success saving stays true and only the Deleted effect is sent; a failure clears
            // saving and shows the message.
            when (val result = examRepository.deleteAssessmentScheme(id)) {
                is AppResult.Success -> sendEffect(SchemeEditorEffect.Deleted)
                is AppResult.Failure -> setState { it.copy(saving = false, errorMessage = result.error.message) }
            }
        }
    }
}

/** Keeps the digits and the decimal point of typed marks. */
private fun marksOnly(value: String): String = value.filter { it.isDigit() || it == '.' }.take(6)

/** Whether the part still carries its type's own name or code, so a type change may replace them. */
private fun namedAfterType(part: PartDraft, types: List<ComponentType>): Boolean =
    types.firstOrNull { it.id == part.componentTypeId }?.let { part.name == it.name || part.code == it.code.take(12) } ?: false
