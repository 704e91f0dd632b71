package online.renlenex.app.feature.homework

/** A row of today's homework. */
data class TodayRow(val title: String, val subtitle: String, val tag: String, val done: Boolean)
