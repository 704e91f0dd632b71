/*
 * Drives the homework screen by turning each HomeworkIntent into state changes or repository
 * calls, and holds a single optional HomeworkDraft as the open editor. load fetches the options
 * and settles the open-date and class tab, then reloadEntries fetches the shelf for a three-day
 * window ending on the open-date. Saving first uploads any photo tiles that lack a url, in
 * parallel, then creates or updates with the urls. A successful save or delete calls
 * notifyHomeworkChanged, which this ViewModel also collects, so its own shelf reloads along with
 * any other listener's.
 */
package online.renlenex.app.feature.homework

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.HomeworkRepository
import online.renlenex.app.domain.repository.UploadRepository

/**
 * Homework screen logic: the open-date picked by day, multi-class drafts whose
 * subject choice narrows to the subjects offered for the selected classes, photo
 * uploads, per-field server errors, and the super-admin campus selector.
 * Screens only render state.
 *
 * [initialClassId], when present, pre-selects that class's tab on open instead
 * of the usual first-available class.
 *
 * The re-read of the shelf rides on [DataChanges] so a homework edit made
 * elsewhere re-reads the entries.
 */
class HomeworkViewModel(
    private val homeworkRepository: HomeworkRepository,
    private val uploadRepository: UploadRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
    initialClassId: Long? = null,
) : MviViewModel<HomeworkState, HomeworkIntent, HomeworkEffect>(
    HomeworkState(selectedClassId = initialClassId),
) {

    /**
     * Counter shared by edit and addPhoto and never reset, so tiles get distinct keys across every
     * draft this ViewModel opens; removal and upload results find their tile by this key.
     */
    private var nextPhotoKey = 0

    init {
        load()
        // A homework edit elsewhere re-reads this shelf.
        viewModelScope.launch { dataChanges.homeworkChanged.collect { reloadEntries() } }
        viewModelScope.launch {
            // When the open-date still equals the callback's previous value, load jumps to the
            // server's new today; a day the user moved away to is kept.
            watchDayRollover { previous, _ ->
                load(keepDay = currentState.day != previous)
            }
        }
    }

    override fun onIntent(intent: HomeworkIntent) {
        when (intent) {
            is HomeworkIntent.SelectDay -> changeDay(intent.day)
            is HomeworkIntent.ShiftDays ->
                currentState.day?.let { changeDay(it.plus(intent.by, DateTimeUnit.DAY)) }
            is HomeworkIntent.SelectClass -> setState { it.copy(selectedClassId = intent.classId) }
            is HomeworkIntent.NewPost -> newPost(intent.classId, intent.subjectId)
            is HomeworkIntent.Edit -> edit(intent.homework)
            is HomeworkIntent.ToggleClass -> editDraft { d ->
                val ids = if (intent.classId in d.classIds) d.classIds - intent.classId
                else d.classIds + intent.classId
                // The draft's subject survives only if it is still offered for the new class set;
                // otherwise the sole offered subject is picked, or null when zero or several are
                // offered.
                val offered = subjectsFor(ids, currentState.options).map { it.subjectId }
                d.copy(
                    classIds = ids,
                    subjectId = d.subjectId.takeIf { it in offered } ?: offered.singleOrNull(),
                )
            }
            is HomeworkIntent.PickSubject -> editDraft { it.copy(subjectId = intent.subjectId) }
            is HomeworkIntent.Body ->
                editDraft { it.copy(body = intent.value.take(MAX_BODY)) }
            is HomeworkIntent.Due -> editDraft { d ->
                d.copy(
                    due = intent.choice,
                    // Picking "Choose a date" without a date imports tomorrow.
                    dueDate = if (intent.choice == DueChoice.DATE && d.dueDate.isBlank()) {
                        // If assignedOn doesn't parse, tomorrowOf returns an empty string, so the
                        // date stays blank.
                        tomorrowOf(d.assignedOn)
                    } else d.dueDate,
                )
            }
            is HomeworkIntent.DueDate -> editDraft { it.copy(dueDate = intent.value) }
            is HomeworkIntent.AssignedOn -> editDraft { it.copy(assignedOn = intent.value) }
            is HomeworkIntent.AddPhoto -> addPhoto(intent.bytes)
            is HomeworkIntent.RemovePhoto -> editDraft { d ->
                d.copy(photos = d.photos.filterNot { it.key == intent.key })
            }
            HomeworkIntent.Submit -> submit()
            // Only raises the confirmation flag; nothing is deleted until ConfirmDelete.
            HomeworkIntent.AskDelete -> editDraft { it.copy(confirmDelete = true) }
            HomeworkIntent.CancelDelete -> editDraft { it.copy(confirmDelete = false) }
            HomeworkIntent.ConfirmDelete -> delete()
            // A busy draft can't be closed, so an in-flight save or delete still has its editor to
            // write its outcome into.
            HomeworkIntent.CloseEditor ->
                if (currentState.editor?.busy != true) setState { it.copy(editor = null) }
            is HomeworkIntent.OpenPhotos -> setState {
                // Clamps the start index, e.g. 3 urls and index 5 give 2; with no urls the upper
                // bound is coerced to 0 so coerceIn gets a valid range and the index is 0.
                it.copy(
                    viewer = PhotoViewerState(
                        urls = intent.urls,
                        index = intent.index.coerceIn(0, (intent.urls.size - 1).coerceAtLeast(0)),
                        title = intent.title,
                    ),
                )
            }
            HomeworkIntent.ClosePhotos -> setState { it.copy(viewer = null) }
            HomeworkIntent.Refresh -> load(keepDay = true)
            HomeworkIntent.DismissError -> setState { it.copy(error = null) }
        }
    }

    private fun load(keepDay: Boolean = false) {
        setState {
            // The spinner shows only when nothing has been loaded yet, so a refresh keeps showing
            // the old classes and entries.
            it.copy(loading = it.options.classes.isEmpty() && it.entries.isEmpty(), error = null)
        }
        viewModelScope.launch {
            when (val res = homeworkRepository.options(campusId())) {
                is AppResult.Success -> {
                    // An unparseable server date leaves today null rather than failing the load.
                    val today = runCatching { LocalDate.parse(res.data.today) }.getOrNull()
                    val opts = res.data
                    setState { st ->
                        st.copy(
                            options = opts,
                            today = today,
                            // Keep the open-date when asked to; otherwise jump to today.
                            day = if (keepDay) st.day ?: today else today,
                            // Keep an injected drill-down selection when it's still among the
                            // options; otherwise the first class.
                            selectedClassId = st.selectedClassId
                                ?.takeIf { id -> opts.classes.any { it.classId == id } }
                                ?: opts.classes.firstOrNull()?.classId,
                        )
                    }
                    // Runs after the day is settled, because reloadEntries reads the window from
                    // currentState.day.
                    reloadEntries()
                }
                is AppResult.Failure -> setState { it.copy(loading = false, error = res.error.message) }
            }
        }
    }

    /** Loads the entries from two days before the open-date through the open-date. */
    private fun reloadEntries() {
        // With no open-date there is no window, so nothing is fetched.
        val day = currentState.day ?: return
        val from = day.plus(-2, DateTimeUnit.DAY)
        viewModelScope.launch {
            when (
                val res = homeworkRepository.list(
                    null,
                    campusId(),
                    from.toString(),
                    day.toString(),
                )
            ) {
                is AppResult.Success -> {
                    // Drops a response whose day is no longer open, so a slow reply can't
                    // overwrite the entries of a day picked later.
                    if (currentState.day == day) setState { it.copy(loading = false, entries = res.data) }
                }
                is AppResult.Failure -> setState { it.copy(loading = false, error = res.error.message) }
            }
        }
    }

    private fun changeDay(day: LocalDate) {
        // Re-selecting the open day makes no request.
        if (day == currentState.day) return
        setState { it.copy(day = day) }
        reloadEntries()
    }

    private fun newPost(classId: Long?, subjectId: Long?) {
        val opts = currentState.options
        // A requested class counts only if it is among the options; otherwise a lone class is
        // preselected, and with several classes the draft starts with none.
        val preselected = classId?.takeIf { id -> opts.classes.any { it.classId == id } }
            ?: opts.classes.singleOrNull()?.classId
        val classIds = setOfNotNull(preselected)
        setState { st ->
            val offered = subjectsFor(classIds, opts)
            // The requested subject is kept only when offered for the preselected classes;
            // otherwise the sole offered subject is used, else none.
            val preSubject = offered.firstOrNull { it.subjectId == subjectId }?.subjectId
                ?: offered.singleOrNull()?.subjectId
            st.copy(
                editor = HomeworkDraft(
                    classIds = classIds,
                    subjectId = preSubject,
                    assignedOn = (st.day ?: st.today)?.toString().orEmpty(),
                ),
            )
        }
    }

    private fun edit(hw: Homework) {
        // Entries the user may not edit never open an editor.
        if (!hw.canEdit) return
        setState { st ->
            val choice = when (hw.dueOn) {
                null -> DueChoice.NONE
                // A due date exactly one day after assignedOn reopens as TOMORROW; any other date
                // reopens as DATE with that date.
                tomorrowOf(hw.assignedOn) -> DueChoice.TOMORROW
                else -> DueChoice.DATE
            }
            st.copy(
                editor = HomeworkDraft(
                    id = hw.id,
                    classIds = setOf(hw.classId),
                    subjectId = hw.subjectId,
                    fixedClassName = hw.className,
                    fixedSubjectName = hw.subjectName,
                    body = hw.body,
                    due = choice,
                    dueDate = hw.dueOn.orEmpty(),
                    assignedOn = hw.assignedOn,
                    // Saved photos reopen as already-uploaded tiles.
                    photos = hw.attachments.map { DraftPhoto(key = nextPhotoKey++, url = it) },
                ),
            )
        }
    }

    /**
     * Does nothing while no editor is open.
     */
    private fun editDraft(change: (HomeworkDraft) -> HomeworkDraft) {
        setState { st ->
            // Any edit clears the error and all per-field errors.
            st.copy(editor = st.editor?.let(change)?.copy(error = null, fieldErrors = emptyMap()))
        }
    }

    private fun addPhoto(bytes: ByteArray) {
        val draft = currentState.editor ?: return
        val cap = currentState.options.maxPhotos
        // The cap counts every tile, uploaded or not, so with maxPhotos 4 and four tiles a fifth
        // is ignored.
        if (draft.photos.size >= cap) return
        editDraft { it.copy(photos = it.photos + DraftPhoto(key = nextPhotoKey++, bytes = bytes)) }
    }

    /** Upload every tile that captured bytes but has no remote url — in parallel — and fold results back. */
    private suspend fun uploadPendingPhotos(): Boolean = coroutineScope {
        // Tiles that already have a url are skipped, so a retry after a partial failure re-uploads
        // only the tiles that did not land.
        val pending = currentState.editor?.photos.orEmpty().filter { it.url == null && it.bytes != null }
        pending.map { photo ->
            async {
                // bytes is non-null here because the filter above kept only tiles with bytes.
                val result = uploadRepository.uploadImage(photo.bytes!!, UPLOAD_PURPOSE)
                setState { st ->
                    val draft = st.editor ?: return@setState st
                    st.copy(
                        editor = draft.copy(
                            photos = draft.photos.map {
                                // Only the tile with this key changes; success swaps its bytes for
                                // the url, failure keeps the bytes so it can be retried.
                                if (it.key != photo.key) it
                                else when (result) {
                                    is AppResult.Success -> it.copy(url = result.data, failed = false, bytes = null)
                                    is AppResult.Failure -> it.copy(failed = true)
                                }
                            },
                        ),
                    )
                }
                // Each upload reports its own success; the function returns true only if all did,
                // and also when nothing was pending, since all on an empty list is true.
                result is AppResult.Success
            }
        }.awaitAll().all { it }
    }

    private fun submit() {
        val draft = currentState.editor ?: return
        if (!draft.canSubmit) return
        // Any tile without a url counts as pending and turns on the uploading indicator.
        val hasPending = draft.photos.any { it.url == null }
        setState {
            it.copy(
                editor = draft.copy(
                    saving = true,
                    error = null,
                    fieldErrors = emptyMap(),
                    uploadingPhotos = hasPending,
                    // Clearing stale per-tile retry affordances while resubmitting.
                    photos = draft.photos.map { p -> p.copy(failed = false) },
                ),
            )
        }
        viewModelScope.launch {
            if (hasPending && !uploadPendingPhotos()) {
                // A tile failed mid-submit: stay open and keep the draft; the
                // failed tile(s) show as retryable.
                setState { it.copy(editor = it.editor?.copy(saving = false, uploadingPhotos = false)) }
                // The draft stays open with saving cleared, and any urls already written back are
                // kept for the next submit.
                return@launch
            }
            // Uploads all landed (or none were pending) — clear the transient flag.
            setState { it.copy(editor = it.editor?.copy(uploadingPhotos = false)) }
            // Attachments are read from the current editor, not the captured draft, because
            // uploads wrote their urls into state after the capture.
            val attachments = currentState.editor?.photos.orEmpty().mapNotNull { it.url }
            // Updates send only date, due date, body and photos; class and subject are sent only
            // when creating.
            val result = if (!draft.isNew) {
                homeworkRepository.update(
                    draft.id!!,
                    draft.assignedOn,
                    draft.dueOn(),
                    draft.body.trim(),
                    attachments,
                )
            } else {
                // One create call carries every selected class, and a blank assignedOn is sent as
                // null.
                homeworkRepository.create(
                    draft.classIds.toList(),
                    draft.subjectId!!,
                    draft.assignedOn.ifBlank { null },
                    draft.dueOn(),
                    draft.body.trim(),
                    attachments,
                )
            }
            when (result) {
                is AppResult.Success -> {
                    setState { it.copy(editor = null) }
                    // This also reaches this ViewModel's own collector, which reloads the shelf.
                    dataChanges.notifyHomeworkChanged()
                    // Editing gives "Saved", a new post to 3 classes gives "Posted to 3 classes",
                    // and a new post to one class gives "Posted".
                    val n = draft.classIds.size
                    sendEffect(
                        HomeworkEffect.Message(
                            when {
                                !draft.isNew -> "Saved"
                                n > 1 -> "Posted to $n classes"
                                else -> "Posted"
                            },
                        ),
                    )
                }
                is AppResult.Failure -> {
                    // Only validation failures carry per-field errors; any other failure clears
                    // them and shows just the message.
                    val fields = (result.error as? DomainError.Validation)?.fieldErrors.orEmpty()
                    setState {
                        it.copy(
                            editor = it.editor?.copy(
                                saving = false,
                                error = result.error.message,
                                fieldErrors = fields,
                            ),
                        )
                    }
                }
            }
        }
    }

    private fun delete() {
        val draft = currentState.editor ?: return
        // Only drafts opened from an existing entry have an id, so a new draft cannot be deleted.
        val id = draft.id ?: return
        // Ignores repeat confirms while a save or delete is already running.
        if (draft.busy) return
        setState { it.copy(editor = draft.copy(confirmDelete = false, deleting = true)) }
        viewModelScope.launch {
            when (val result = homeworkRepository.delete(id)) {
                is AppResult.Success -> {
                    setState { it.copy(editor = null) }
                    dataChanges.notifyHomeworkChanged()
                    sendEffect(HomeworkEffect.Message("Deleted"))
                }
                is AppResult.Failure -> setState {
                    it.copy(editor = it.editor?.copy(deleting = false, error = result.error.message))
                }
            }
        }
    }

    /**
     * Returns an empty string for an unparseable date instead of throwing, so callers compare or
     * store it as a plain string.
     */
    private fun tomorrowOf(iso: String): String =
        runCatching { LocalDate.parse(iso).plus(1, DateTimeUnit.DAY).toString() }.getOrDefault("")

    /** Super admin's active campus; other users pass `null`. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private companion object {
        /**
         * Passed with every photo upload made from this screen.
         */
        const val UPLOAD_PURPOSE = "homework"
        /**
         * Body text longer than this is cut to its first 2000 characters as it is typed or pasted.
         */
        const val MAX_BODY = 2000
    }
}
