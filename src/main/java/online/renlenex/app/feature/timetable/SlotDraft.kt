package online.renlenex.app.feature.timetable

/** One editable row inside a day. */
data class SlotDraft(
    val label: String,
    val startTime: String,
    val endTime: String,
    val isBreak: Boolean = false,
)
