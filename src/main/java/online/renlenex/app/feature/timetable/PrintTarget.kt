package online.renlenex.app.feature.timetable

/** What a print covers: classes or teachers. */
enum class PrintTarget { Classes, Teachers }
