package online.renlenex.app.feature.timetable

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.TimetableRepository

/**
 * Shows one week at a time: your own while teacherId is null, otherwise that teacher's.
 */
class MyWeekViewModel(
    private val timetableRepository: TimetableRepository,
    dataChanges: DataChanges,
) : MviViewModel<MyWeekState, MyWeekIntent, MyWeekEffect>(MyWeekState()) {

    /** Held so a second `reload` cancels the first, and the spinner is always
     *  reset by the call that wins. */
    private var loadJob: Job? = null

    init {
        reload()
        // Reload whenever the timetable is reported as changed.
        viewModelScope.launch { dataChanges.timetableChanged.collect { reload() } }
    }

    /** Switch the view to the week of the teacher with [teacherId]. */
    fun openTeacher(teacherId: Long) {
        // Only a different teacher resets and re-fetches, so repeated calls with
        // the same id keep the loaded week.
        if (currentState.teacherId == teacherId) return
        // Clearing dayChosen lets the next load land on the new week's starting day. Clearing
        // timetable keeps the previous teacher's week from showing meanwhile.
        setState { it.copy(teacherId = teacherId, week = null, dayChosen = false) }
        reload()
    }

    override fun onIntent(intent: MyWeekIntent) {
        when (intent) {
            is MyWeekIntent.SelectDay -> setState { it.copy(selectedDay = intent.day, dayChosen = true) }
            MyWeekIntent.Print -> print()
            MyWeekIntent.Retry -> reload()
        }
    }

    private fun print() {
        // The snapshot taken here, not the state after the fetch, supplies both the teacher and
        // the file name, so the document matches the week the print was started for.
        val state = currentState
        if (!state.canPrint) return
        val teacherId = state.teacherId  // null = your own week
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            val result =
                if (teacherId == null) timetableRepository.myPrintHtml()
                else timetableRepository.teacherPrintHtml(teacherId)
            when (result) {
                is AppResult.Success -> {
                    // printing is reset on both outcomes, before the effect is sent.
                    setState { it.copy(printing = false) }
                    // [teacherName] may be unset, hence the fallback to empty.
                    val who = state.teacherName.orEmpty()
                    sendEffect(
                        MyWeekEffect.OpenDocument(
                            fileName = "timetable-$who".printFileSlug(),
                            html = result.data,
                        ),
                    )
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(MyWeekEffect.Error(result.error.message ?: "Couldn't open the timetable"))
                }
            }
        }
    }

    fun reload() {
        // Captured before the fetch so the check after it compares against the teacher this load
        // was started for.
        val requested = currentState.teacherId
        loadJob?.cancel()  // a newer reload supersedes an in-flight one, spinner included
        setState { it.copy(loading = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            val result =
                if (requested == null) timetableRepository.myTimetable()
                else timetableRepository.teacherTimetable(requested)
            // Drop a load that finished after the view switched to another teacher.
            if (currentState.teacherId != requested) return@launch
            when (result) {
                is AppResult.Success -> setState {
                    val next = it.copy(loading = false, week = result.data, errorMessage = null)
                    // Until the user picks a day, land on the starting day.
                    // Choosing one sticks across reloads.
                    if (it.dayChosen) next else next.copy(selectedDay = next.startingDay())
                }
                is AppResult.Failure -> {
                    // The state keeps the message as is, possibly null. Only the effect falls back
                    // to a fixed text.
                    setState { it.copy(loading = false, errorMessage = result.error.message) }
                    sendEffect(MyWeekEffect.Error(result.error.message ?: "Could not load your timetable"))
                }
            }
        }
    }
}
