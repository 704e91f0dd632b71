package online.renlenex.app.feature.exams

/** Preset grading schemes, pre-filled and editable. */
val GRADE_PRESETS = listOf(
    GradePreset(
        "CBSE", "CBSE · 9 point", "A1 A2 B1 B2 C1 C2 D E1 E2",
        listOf(
            BandDraft("A1", "91", "10.0"), BandDraft("A2", "81", "9.0"),
            BandDraft("B1", "71", "8.0"), BandDraft("B2", "61", "7.0"),
            BandDraft("C1", "51", "6.0"), BandDraft("C2", "41", "5.0"),
            BandDraft("D", "33", "4.0"), BandDraft("E1", "21"), BandDraft("E2", "0"),
        ),
    ),
    GradePreset(
        "LETTERS", "Simple letters", "A B C D F",
        listOf(
            BandDraft("A", "80"), BandDraft("B", "65"), BandDraft("C", "50"),
            BandDraft("D", "33"), BandDraft("F", "0"),
        ),
    ),
    GradePreset(
        "PASSFAIL", "Pass / Fail only", "No letter grades",
        listOf(BandDraft("Pass", "33"), BandDraft("Fail", "0")),
    ),
    GradePreset("NONE", "Marks only", "Mark sheets show no grade column", emptyList()),
)

/**
 * Presets for the co-scholastic tab. A preset pre-fills the letter list,
 * editable like the rest. These carry no marks.
 */
val CO_SCHOLASTIC_PRESETS = listOf(
    GradePreset("THREE", "3 point", "A B C", listOf(BandDraft("A", ""), BandDraft("B", ""), BandDraft("C", ""))),
    GradePreset("FIVE", "5 point", "A B C D E", listOf(BandDraft("A", ""), BandDraft("B", ""), BandDraft("C", ""), BandDraft("D", ""), BandDraft("E", ""))),
    GradePreset("NONE", "No list", "Any grade a teacher types is accepted", emptyList()),
)

/** Drops trailing zeros after a decimal point, and the point itself if nothing is left after it. */
internal fun String.trimTrailingZeros(): String =
    if (contains('.')) trimEnd('0').trimEnd('.') else this
