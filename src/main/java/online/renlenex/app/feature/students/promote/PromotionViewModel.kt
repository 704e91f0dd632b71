/*
 * Drives the end-of-year promotion screen: it loads classes to offer source and target academic
 * years, lists the students of a chosen source class as reviewable rows, and sends the chosen
 * outcome for each included row to the promotion repository. Intents arrive through onIntent and
 * mostly edit state through setState. The slower steps run in viewModelScope, and when they finish
 * they check that the year or class they started for is still selected before writing results. The
 * target class is guessed by bumping the trailing number in the source class name, and successful
 * roll-forwards, promotions and undos are reported to DataChanges.
 */
package online.renlenex.app.feature.students.promote

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.core.util.nextAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.PromotionRequestItem
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.PromotionRepository
import online.renlenex.app.domain.repository.StudentRepository

/** Logic for the assisted end-of-year promotion flow. */
class PromotionViewModel(
    private val classRepository: ClassRepository,
    private val studentRepository: StudentRepository,
    private val promotionRepository: PromotionRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<PromotionState, PromotionIntent, PromotionEffect>(PromotionState()) {

    /** Campus to scope the lookups to: the active campus for super admins, otherwise null. */
    private fun campusId(): Long? {
        val user = authRepository.currentUser()
        // Users who are not super admins get null, so their lookups pass no campus.
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    init {
        // Runs at construction, so years and class lists start loading before the first intent;
        // Retry runs the same load again.
        load()
    }

    override fun onIntent(intent: PromotionIntent) {
        when (intent) {
            PromotionIntent.Retry -> load()
            is PromotionIntent.FromYearChanged -> changeFromYear(intent.value)
            is PromotionIntent.ToYearChanged -> changeToYear(intent.value)
            is PromotionIntent.SourceClassChanged -> selectSourceClass(intent.classId)
            is PromotionIntent.TargetClassChanged -> setState {
                // Each row or target edit below also clears formError, so a validation message
                // from an earlier submit does not outlive the change.
                copy(targetClassId = intent.classId, formError = null)
            }
            is PromotionIntent.CopyFeesToggled -> setState { copy(copyFeesOnRoll = intent.value) }
            PromotionIntent.RollForwardClicked -> rollForward()
            is PromotionIntent.RowResultChanged -> setState {
                copy(
                    rows = rows.map {
                        if (it.student.id == intent.studentId) it.copy(result = intent.result) else it
                    },
                    formError = null,
                )
            }
            is PromotionIntent.AllRowsResultChanged -> setState {
                copy(
                    rows = rows.map {
                        // Only rows that are currently included get the new result; excluded rows
                        // keep their own result.
                        if (it.included) it.copy(result = intent.result) else it
                    },
                    formError = null,
                )
            }
            is PromotionIntent.RowIncludedChanged -> setState {
                copy(
                    rows = rows.map {
                        if (it.student.id == intent.studentId) it.copy(included = intent.included) else it
                    },
                    formError = null,
                )
            }
            is PromotionIntent.AllRowsIncludedChanged -> setState {
                // Unlike the bulk result change, this sets every row, whether or not it is
                // included.
                copy(rows = rows.map { it.copy(included = intent.included) }, formError = null)
            }
            PromotionIntent.Submit -> submit()
            PromotionIntent.RunAnother -> setState {
                // Clears only the class choice, rows and result. Years, class lists, the target
                // class and the copy-fees flag stay as they were, so a second batch starts from
                // the same setup.
                copy(
                    selectedSourceClassId = null,
                    rows = emptyList(),
                    formError = null,
                    result = null,
                    undoneStudentIds = emptySet(),
                )
            }
            is PromotionIntent.UndoStudent -> undo(intent.studentId)
        }
    }

    /**
     * Load the dropdown years (derived from the existing classes) and the default source/target
     * classes — the current academic year promoting into the next.
     */
    private fun load() {
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            val classes = when (val r = classRepository.list(null, campusId())) {
                is AppResult.Success -> r.data.items
                is AppResult.Failure -> {
                    setState { copy(isLoading = false, loadError = r.error.message) }
                    // A failed class list ends the load here, leaving years and class lists empty
                    // and loadError shown for Retry.
                    return@launch
                }
            }
            // Year dropdowns show only years that have classes. The source defaults to the current
            // academic year, or to the latest year with classes when the current one has none.
            val years = classes.map { it.academicYear }.distinct().sortedDescending()
            val current = currentAcademicYear()
            // Years sort in string order, newest first. If the current year has no classes, the
            // first entry (the latest) becomes the source; with no classes at all, the current
            // year is used.
            val from = if (current !in years && years.isNotEmpty()) years.first() else current
            val to = nextAcademicYear(from)
            // Always offer the source and target years, even when no classes exist yet.
            val yearOptions = (years + from + to).distinct().sortedDescending()
            // A failure inside classesFor sets formError, not loadError, and yields an empty list,
            // so the load still completes.
            val sourceClasses = classesFor(from)
            val targetClasses = classesFor(to)
            setState {
                copy(
                    isLoading = false,
                    fromYear = from,
                    toYear = to,
                    yearOptions = yearOptions,
                    sourceClasses = sourceClasses,
                    targetClasses = targetClasses,
                )
            }
        }
    }

    /** A campus's classes for one academic year, A->Z. */
    private suspend fun classesFor(year: String?): List<SchoolClass> =
        when (val r = classRepository.list(null, campusId(), year)) {
            is AppResult.Success -> r.data.items.sortedBy { it.label }
            is AppResult.Failure -> {
                setState { copy(formError = r.error.message) }
                // Callers go on with an empty picker instead of stopping, so one failed lookup
                // does not cancel the other.
                emptyList()
            }
        }

    /** Source changed: reload source classes, default the next year, and refresh target classes. */
    private fun changeFromYear(year: String) {
        val to = nextAcademicYear(year)
        setState {
            // The rows and target belong to the old source year, so they are cleared rather than
            // kept against classes that no longer match.
            copy(fromYear = year, toYear = to, selectedSourceClassId = null, targetClassId = null,
                rollForwardSummary = null, rows = emptyList(), formError = null)
        }
        viewModelScope.launch {
            val source = classesFor(year)
            val target = classesFor(to)
            setState {
                // If the user picked another source year while this ran, the stale result is
                // dropped. The target list is kept only if the target year is still the one
                // derived here.
                if (fromYear != year) this
                else copy(sourceClasses = source, targetClasses = if (toYear == to) target else targetClasses)
            }
        }
    }

    /** Target year changed: reload the target classes and guess the target class again. */
    private fun changeToYear(year: String) {
        // The source class and its rows stay; only the target side is reset.
        setState { copy(toYear = year, targetClassId = null, rollForwardSummary = null, formError = null) }
        viewModelScope.launch {
            val target = classesFor(year)
            // Drops the result if the target year changed again meanwhile; otherwise the target is
            // guessed from the selected source class against the new list.
            setState { if (toYear != year) this else copy(targetClasses = target, targetClassId = guessTargetClassId(currentState.sourceClass, target)) }
        }
    }

    /** Source class picked: guess the target, then load its students for review. */
    private fun selectSourceClass(classId: Long) {
        setState { copy(selectedSourceClassId = classId, rows = emptyList(), isLoadingStudents = true, formError = null) }
        val sc = currentState.sourceClasses.firstOrNull { it.id == classId }
        // Uses the target classes already in state, so the guess is null until the target year's
        // classes have loaded.
        val guess = guessTargetClassId(sc, currentState.targetClasses)
        setState { copy(targetClassId = guess) }
        viewModelScope.launch {
            when (val r = studentRepository.list(null, classId, null, 1, 200, campusId())) {
                is AppResult.Success -> setState {
                    // Ignores the response if another class was selected meanwhile. Every fetched
                    // student starts as an included PROMOTED row.
                    if (selectedSourceClassId != classId) this
                    else copy(
                        isLoadingStudents = false,
                        rows = r.data.items.map { PromotionRow(it, PromotionResult.PROMOTED) },
                    )
                }
                is AppResult.Failure -> setState {
                    if (selectedSourceClassId != classId) this
                    else copy(isLoadingStudents = false, formError = r.error.message)
                }
            }
        }
    }

    /**
     * Pre-create the target year's classes from the source year (optionally copying fees), then
     * refresh the target classes and re-guess the target. A failure leaves the picker untouched.
     */
    private fun rollForward() {
        // Repeat taps while a roll-forward is pending are ignored.
        if (currentState.isRollingForward) return
        setState { copy(isRollingForward = true, formError = null) }
        viewModelScope.launch {
            // Snapshot of the years and fee flag at click time, used both for the request and to
            // test later whether the target year has moved on.
            val s = currentState
            val summary = when (val r = classRepository.rollForward(
                s.fromYear,
                s.toYear,
                campusId(),
                s.copyFeesOnRoll,
            )) {
                is AppResult.Success -> r.data
                is AppResult.Failure -> {
                    setState { copy(isRollingForward = false, formError = r.error.message) }
                    return@launch
                }
            }
            val target = classesFor(s.toYear)
            setState {
                // If the user changed the target year during the roll-forward, only the busy flag
                // is cleared, so the newer target list is kept.
                if (toYear != s.toYear) copy(isRollingForward = false)
                else copy(
                    isRollingForward = false,
                    targetClasses = target,
                    targetClassId = guessTargetClassId(sourceClass, target),
                    rollForwardSummary = summary,
                )
            }
            // Reached only after a successful roll-forward, because a failure returns earlier.
            dataChanges.notifyClassesChanged()
        }
    }

    private fun submit() {
        val s = currentState
        // Checks run in order: nothing included, then promoted rows without a target, then
        // retained rows with no matching class. Each one sets formError and returns before any
        // request is made.
        if (s.isSubmitting) return
        val included = s.rows.filter { it.included }
        if (included.isEmpty()) {
            setState { copy(formError = "Select at least one student to promote") }
            return
        }
        // The class a retained student goes back to: the same class in the target year (same name +
        // section).
        val retainTargetId = s.sourceClass?.let { src ->
            s.targetClasses.firstOrNull { sameClass(it, src) }?.id
        }
        if (s.promotedCount > 0 && s.targetClassId == null) {
            setState { copy(formError = "Choose the class to promote students into") }
            return
        }
        // Retaining needs a class in the target year with the same name and section as the source.
        // Without one, the message points the user to roll-forward, which creates such classes.
        if (s.retainedCount > 0 && retainTargetId == null) {
            setState {
                copy(
                    formError = "The ${s.toYear} year has no '${s.sourceClass?.label}' class to retain " +
                        "into — roll classes forward first",
                )
            }
            return
        }

        val items = included.map {
            when (it.result) {
                // Example: rows A promoted, B retained and C passed out give items carrying
                // targetClassId, retainTargetId and no class, in that order.
                PromotionResult.PROMOTED -> PromotionRequestItem(it.student.id, PromotionResult.PROMOTED, s.targetClassId)
                PromotionResult.RETAINED -> PromotionRequestItem(it.student.id, PromotionResult.RETAINED, retainTargetId)
                PromotionResult.PASSED_OUT -> PromotionRequestItem(it.student.id, PromotionResult.PASSED_OUT)
            }
        }
        // The busy flag is set only after validation passes, so a rejected submit never blocks the
        // next attempt.
        setState { copy(isSubmitting = true, formError = null) }
        viewModelScope.launch {
            // Uses the target year and items fixed before launch, not any state edited while the
            // request is in flight.
            when (val r = promotionRepository.promote(s.toYear, campusId(), items)) {
                is AppResult.Success -> {
                    setState { copy(isSubmitting = false, result = r.data) }
                    dataChanges.notifyStudentsChanged()
                    dataChanges.notifyClassesChanged()
                    // Sent after the result is stored and the changes are reported, carrying the
                    // processed count from the response.
                    sendEffect(PromotionEffect.Promoted(r.data.processed))
                }
                is AppResult.Failure -> setState { copy(isSubmitting = false, formError = r.error.message) }
            }
        }
    }

    /** Undo one promotion, rolling the student back from the result screen. */
    private fun undo(studentId: Long) {
        // Only one undo runs at a time; taps on other students are ignored until it finishes.
        if (currentState.undoingStudentId != null) return
        setState { copy(undoingStudentId = studentId) }
        viewModelScope.launch {
            when (val r = promotionRepository.rollback(studentId)) {
                is AppResult.Success -> {
                    setState {
                        // Undone ids build up across undos, so each reversed student stays marked
                        // until RunAnother clears the set.
                        copy(undoingStudentId = null, undoneStudentIds = undoneStudentIds + studentId)
                    }
                    dataChanges.notifyStudentsChanged()
                    dataChanges.notifyClassesChanged()
                }
                is AppResult.Failure -> setState {
                    copy(undoingStudentId = null, formError = r.error.message)
                }
            }
        }
    }

    /** Same class identity — name + section, case-insensitive and trimmed. */
    private fun sameClass(a: SchoolClass, b: SchoolClass): Boolean =
        a.name.trim().equals(b.name.trim(), ignoreCase = true) &&
            (a.section?.trim().orEmpty()).equals(b.section?.trim().orEmpty(), ignoreCase = true)

    /**
     * The likely target class in [targets] for promoting out of [source]: the same section with the
     * name's trailing number incremented by one (Class 9 -> Class 10). Null when nothing matches.
     */
    private fun guessTargetClassId(source: SchoolClass?, targets: List<SchoolClass>): Long? {
        source ?: return null
        // Classes whose names have no trailing number get no guess, so the user has to pick the
        // target.
        val nextName = incrementTrailingNumber(source.name) ?: return null
        // Sections match case-insensitively after trimming, and a null section equals a blank one.
        // Example: source "Class 9" section "A" matches target " class 10 " section "a".
        return targets.firstOrNull { t ->
            t.name.trim().equals(nextName, ignoreCase = true) &&
                (t.section?.trim().orEmpty()).equals(source.section?.trim().orEmpty(), ignoreCase = true)
        }?.id
    }

    /** "Class 9" -> "Class 10"; null when the name doesn't end in a number. */
    private fun incrementTrailingNumber(name: String): String? {
        // The prefix is lazy and the digits are greedy, so the whole last run of digits is taken.
        // Example: "Grade 10B" splits into "Grade ", "10" and "B" and gives "Grade 11B".
        val m = Regex("""^(.*?)(\d+)(\D*)$""").find(name.trim()) ?: return null
        val (prefix, number, suffix) = m.destructured
        return prefix + (number.toInt() + 1) + suffix
    }
}
