/*
 * Loads one subject with this year's classes, teacher choices and its existing class links, then
 * lets the user rename it, tick classes, pick a teacher per class, save or delete. Each intent
 * goes through onIntent and replaces the immutable state with setState. Load, save and delete do
 * their repository calls in viewModelScope. Load and a successful save both reset baseTaught and
 * baseTeacherOf from the server's data, so edits are compared against the last known links. Save
 * and delete call DataChanges.notifyExamsChanged and send a one-shot effect, and the init
 * collector reloads whenever classes or exams change.
 */
package online.renlenex.app.feature.subjects

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.SubjectClass
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.ExamRepository

/** Edits an existing subject's name, code, and the classes and teachers linked to it. */
class SubjectEditViewModel(
  private val subjectId: Long,
  private val exams: ExamRepository,
  private val classRepository: ClassRepository,
  private val employees: EmployeeRepository,
  private val campusRepository: CampusRepository,
  private val authRepository: AuthRepository,
  private val dataChanges: DataChanges,
) : MviViewModel<SubjectEditState, SubjectEditIntent, SubjectEditEffect>(
  SubjectEditState(canManage = authRepository.currentUser()?.can("MANAGE_EXAMS") == true),
) {

  init {
    // The first load runs at creation; the collector below runs load again on every change
    // emission.
    load()
    // A class added elsewhere becomes one to tick; links saved elsewhere (subjects by class) show as ticked.
    viewModelScope.launch { merge(dataChanges.classesChanged, dataChanges.examsChanged).collect { load() } }
  }

  /**
   * Only a super admin is scoped to the active campus; for anyone else this is null, and that null
   * is the campus passed to every fetch in load.
   */
  private fun campusId(): Long? =
    authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }

  override fun onIntent(intent: SubjectEditIntent) {
    when (intent) {
      SubjectEditIntent.Load -> load()
      is SubjectEditIntent.NameChanged -> setState { copy(name = intent.value, error = null) }
      is SubjectEditIntent.CodeChanged -> setState { copy(code = intent.value.take(20), error = null) }
      is SubjectEditIntent.ClassToggled -> setState {
        // Unticking leaves teacherOf alone, so a teacher pick comes back if the class is ticked
        // again before saving.
        copy(taught = if (intent.classId in taught) taught - intent.classId else taught + intent.classId)
      }
      SubjectEditIntent.AllClasses -> setState {
        // This toggles by count: when taught is the same size as the loaded class list, everything
        // is cleared, otherwise every loaded class is ticked.
        copy(
          taught = if (taught.size == classes.size) emptySet() else classes.map { it.id }.toSet(),
        )
      }
      is SubjectEditIntent.TeacherChosen -> setState {
        // A null teacher clears the class's assignment.
        copy(teacherOf = intent.teacherId?.let { teacherOf + (intent.classId to it) } ?: (teacherOf - intent.classId))
      }
      SubjectEditIntent.Save -> save()
      // Requesting only opens the confirmation; the repository delete happens on DeleteConfirmed.
      SubjectEditIntent.DeleteRequested -> setState { copy(confirmingDelete = true) }
      SubjectEditIntent.DeleteDismissed -> setState { copy(confirmingDelete = false) }
      SubjectEditIntent.DeleteConfirmed -> delete()
    }
  }

  private fun load() {
    setState { copy(loading = true, error = null) }
    viewModelScope.launch {
      val campus = campusId()
      // All four fetches start together and are awaited afterwards, so load waits about as long as
      // the slowest one.
      val subjectsDeferred = async { exams.subjects(campus) }
      val classesDeferred = async { classRepository.list(null, campus, currentAcademicYear()) }
      val assignmentsDeferred = async { exams.subjectClasses(subjectId) }
      val staffDeferred = async { employees.list(null, null, "ACTIVE", 1, 500, campus) }

      // The subject is found by scanning the campus subject list; a failed fetch and a missing id
      // both give null.
      val subject = (subjectsDeferred.await() as? AppResult.Success)?.data?.firstOrNull { it.id == subjectId }
      val assignments = assignmentsDeferred.await()

      // Either problem stops the load, and the assignments error message wins over the fallback
      // text. Failed class or staff fetches do not stop it, because they become empty lists below.
      if (subject == null || assignments is AppResult.Failure) {
        val message = (assignments as? AppResult.Failure)?.error?.message ?: "This subject no longer exists"
        setState { copy(loading = false, error = message) }
        return@launch
      }

      val links = (assignments as AppResult.Success).data
      val taught = links.map { it.classId }.toSet()
      // Links without a teacher are still taught but are left out of teacherOf, e.g. links (7,
      // teacher 3) and (9, none) give taught {7, 9} and teacherOf {7 → 3}.
      val teacherOf = links.mapNotNull { link -> link.teacherId?.let { link.classId to it } }.toMap()

      val classes = (classesDeferred.await() as? AppResult.Success)?.data?.items.orEmpty()
      val staff = (staffDeferred.await() as? AppResult.Success)?.data?.items.orEmpty()

      setState {
        // Only employees with a teacherId become choices, and these are sorted by name without
        // regard to case.
        copy(
          loading = false,
          subject = subject,
          name = subject.name,
          code = subject.code.orEmpty(),
          classes = classes,
          teachers = staff
            .mapNotNull { e -> e.teacherId?.let { TeacherChoice(it, e.fullName) } }
            .sortedBy { it.name.lowercase() },
          taught = taught,
          teacherOf = teacherOf,
          // Loaded state is every comparison's baseline, so a freshly opened
          // (or just-saved) sheet reads as completely untouched.
          baseTaught = taught,
          baseTeacherOf = teacherOf,
        )
      }
    }
  }

  private fun save() {
    // Save works from this snapshot, so edits made while it runs are not sent.
    val state = currentState
    val subject = state.subject ?: return
    if (!state.canSave) return
    setState { copy(saving = true, error = null) }
    viewModelScope.launch {
      val name = state.name.trim()
      val code = state.code.trim()
      // A rename is sent only when the trimmed name or code differs. If it fails, the links are
      // never sent; if the link update fails later, the rename has already been applied.
      if (name != subject.name || code != subject.code.orEmpty()) {
        when (val renamed = exams.updateSubject(subject.id, name, code)) {
          is AppResult.Failure -> {
            setState { copy(saving = false, error = renamed.error.message) }
            return@launch
          }
          is AppResult.Success -> Unit
        }
      }

      // Teacher picks for classes no longer taught are dropped here, not sent. Links to classes
      // this sheet didn't load (another year, or a failed class fetch) are sent back as they were.
      val links = state.ordered
        .filter { it.id in state.taught }
        .map { cls -> SubjectClass(cls.id, cls.name, cls.section, state.teacherOf[cls.id]) } +
        (state.taught - state.classes.map { it.id }.toSet()).map { id -> SubjectClass(id, "", teacherId = state.teacherOf[id]) }

      // On success the server's returned links, not the local ticks, become both the current
      // values and the baseline.
      when (val result = exams.setSubjectClasses(subject.id, links)) {
        is AppResult.Success -> {
          val taught = result.data.map { it.classId }.toSet()
          val teacherOf = result.data.mapNotNull { link -> link.teacherId?.let { link.classId to it } }.toMap()
          // A blank code is stored as null, which load turns back into an empty string.
          val saved = subject.copy(name = name, code = code.ifBlank { null }, classIds = taught.toList())
          setState {
            copy(
              saving = false,
              subject = saved,
              taught = taught,
              teacherOf = teacherOf,
              baseTaught = taught,
              baseTeacherOf = teacherOf,
            )
          }
          dataChanges.notifyExamsChanged()
          sendEffect(SubjectEditEffect.Saved("Saved $name"))
        }
        is AppResult.Failure -> setState { copy(saving = false, error = result.error.message) }
      }
    }
  }

  private fun delete() {
    val subject = currentState.subject ?: return
    // The dialog closes and saving is set before the request starts.
    setState { copy(saving = true, confirmingDelete = false) }
    viewModelScope.launch {
      when (val result = exams.deleteSubject(subject.id)) {
        is AppResult.Success -> {
          // The subject stays in state after deletion; only the Deleted effect reports the
          // outcome.
          setState { copy(saving = false) }
          dataChanges.notifyExamsChanged()
          sendEffect(SubjectEditEffect.Deleted)
        }
        is AppResult.Failure -> setState { copy(saving = false, error = result.error.message) }
      }
    }
  }
}
