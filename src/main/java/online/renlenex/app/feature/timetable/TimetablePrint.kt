package online.renlenex.app.feature.timetable

/** A filesystem-safe slug for the saved print file's name, falling back to "timetable". */
internal fun String.printFileSlug(): String {
    // Each run of other characters becomes one hyphen: "Year 9 / Maths!" gives "year-9-maths".
    val slug = lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
    return slug.ifEmpty { "timetable" }
}
