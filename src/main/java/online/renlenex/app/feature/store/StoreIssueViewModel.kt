/*
 * Loads the campus's kits and classes, fetches an issue preview for the chosen kit and class pair,
 * lets the user tick children and choose sizes, then charges the ticked children. The init block
 * loads both lists and requests the first preview. The PickKit and PickClass intents change the
 * selection and request a fresh preview. The Toggle, TickAll and Size intents only edit state.
 * Charge checks the state, calls store.issue, notifies DataChanges and reloads the preview. A
 * preview reply that arrives after the kit or class has changed is discarded.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.StoreRepository

/**
 * Issue a kit to a class and charge each ticked child for it. Children who have already
 * bought the kit start unticked.
 */
class StoreIssueViewModel(
    private val initialKitId: Long?,
    private val store: StoreRepository,
    private val classRepository: ClassRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StoreIssueState, StoreIssueIntent, StoreIssueEffect>(
    StoreIssueState(kitId = initialKitId?.takeIf { it > 0 }),
) {
    init {
        viewModelScope.launch {
            val c = storeCampusId(auth, campus)
            // Both requests start before either is awaited, so the kit and class loads run
            // concurrently.
            val kits = async { store.kits(c, null, true) }
            val classes = async { classRepository.list(null, c) }
            val loadedKits = kits.await()
            val loadedClasses = classes.await()
            setState { loaded(loadedKits, loadedClasses) }
            // This does nothing unless loaded() left both a kit and a class selected, for example
            // when the starting kit belongs to a single class.
            loadPreview()
        }
    }

    override fun onIntent(intent: StoreIssueIntent) {
        when (intent) {
            is StoreIssueIntent.PickClass -> {
                setState { copy(classId = intent.classId) }
                loadPreview()
            }
            is StoreIssueIntent.PickKit -> {
                setState { pickKit(intent) }
                loadPreview()
            }
            is StoreIssueIntent.Toggle -> setState {
                // Tapping a student ID that is already in the set removes it; tapping one that is
                // not adds it.
                copy(ticked = if (intent.studentId in ticked) ticked - intent.studentId else ticked + intent.studentId)
            }
            is StoreIssueIntent.TickAll -> setState {
                // Copying the property into a local lets the null check below smart-cast it.
                val preview = this.preview
                // Switching off, or having no preview yet, clears every tick; switching on ticks
                // only the children who have not bought the kit.
                val next =
                    if (!intent.on || preview == null) emptySet()
                    else preview.students.filter { !it.alreadyBought }
                        .map { it.studentId }.toSet()
                copy(ticked = next)
            }
            is StoreIssueIntent.Size -> setState {
                // Each student holds a map from item ID to variant ID, so choosing again for the
                // same item replaces the earlier variant.
                val forStudent = sizes[intent.studentId].orEmpty() + (intent.itemId to intent.variantId)
                copy(sizes = sizes + (intent.studentId to forStudent))
            }
            StoreIssueIntent.Charge -> charge()
        }
    }

    private fun StoreIssueState.loaded(
        k: AppResult<List<StoreKit>>,
        cl: AppResult<Paged<SchoolClass>>,
    ): StoreIssueState {
        // A failed load yields an empty list. Only a failed kit load sets an error message; a
        // failed class load shows no error.
        val kits = (k as? AppResult.Success)?.data ?: emptyList()
        // Labels join the name and section with "-" and skip a null section, so "5" and "B" give
        // "5-B", while "5" with no section gives "5".
        val classes = (cl as? AppResult.Success)?.data?.items.orEmpty().map { c ->
            c.id to listOfNotNull(c.name, c.section).joinToString("-")
        }.sortedWith(compareBy(naturalOrder) { it.second })
        // The copy below passes its arguments by position, so they must match the parameter order
        // of StoreIssueState.
        val kit = kits.firstOrNull { it.id == kitId }
        // A kit that's only for one class pre-fills the class too — nothing to choose.
        return copy(
            false,
            (k as? AppResult.Failure)?.error?.message,
            classes,
            kits,
            kit?.classes?.singleOrNull()?.first,
        )
    }

    private fun StoreIssueState.pickKit(intent: StoreIssueIntent.PickKit): StoreIssueState {
        // No class picked yet: take the kit's class if it belongs to exactly one.
        val derivedClass = classId ?: kits.firstOrNull { it.id == intent.kitId }?.classes?.singleOrNull()?.first
        // A class that was already picked is kept even if the new kit does not list it.
        return copy(kitId = intent.kitId, classId = derivedClass)
    }

    private fun loadPreview() {
        val current = currentState
        val kitId = current.kitId ?: return
        val classId = current.classId ?: return
        // The loading flag set here makes charge() refuse to run until this preview settles.
        setState { copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val r = store.issuePreview(kitId, classId)) {
                is AppResult.Success -> setState {
                    val preview = r.data
                    // A reply for a kit or class no longer selected is dropped.
                    if (this.kitId != kitId || this.classId != classId) return@setState this
                    // Sizes are reset because the new preview may list different items.
                    copy(
                        loading = false, preview = preview,
                        // Already-bought children start unticked so they aren't charged twice.
                        ticked = preview.students.filter { !it.alreadyBought }.map { it.studentId }.toSet(),
                        sizes = emptyMap(),
                    )
                }
                is AppResult.Failure -> setState {
                    // A failure for a stale selection is discarded in the same way as a stale
                    // success.
                    if (this.kitId != kitId || this.classId != classId) this
                    else copy(loading = false, preview = null, error = r.error.message)
                }
            }
        }
    }

    private fun charge() {
        val current = currentState
        val preview = current.preview ?: return
        // Charging needs a preview, no save or load in flight, and at least one ticked child.
        if (current.saving || current.loading || current.ticked.isEmpty()) return
        if (current.missingSizes > 0) {
            sendEffect(StoreIssueEffect.Message(
                "${current.missingSizes} " + (if (current.missingSizes == 1) "child needs" else "children need") + " a size first",
            ))
            return
        }
        // getValue throws if a ticked child has no variant for a sized line, so the missingSizes
        // check above must cover every such pair.
        val selected = preview.students
            .filter { it.studentId in current.ticked }
            .map { student ->
                student.studentId to current.sizedLines.map { line ->
                    line.itemId to current.sizes.getValue(student.studentId).getValue(line.itemId)
                }
            }
        setState { copy(saving = true, error = null) }
        viewModelScope.launch {
            // On failure the ticks and sizes are kept, so the user can retry.
            when (val r = store.issue(preview.kit.id, current.classId!!, selected)) {
                is AppResult.Success -> {
                    dataChanges.notifyStoreChanged()
                    dataChanges.notifyStudentsChanged()
                    // Ticks are cleared and the preview is reloaded, so the children just charged
                    // come back marked as already bought.
                    setState { copy(saving = false, ticked = emptySet()) }
                    loadPreview()
                    sendEffect(StoreIssueEffect.Done(
                        "${preview.kit.name} charged to ${r.data.charged} " +
                            if (r.data.charged == 1) "child" else "children",
                    ))
                }
                is AppResult.Failure -> setState { copy(saving = false, error = r.error.message) }
            }
        }
    }
}
