package online.renlenex.app.feature.students

/** Upload purpose used for student documents. */
const val DOCUMENT_UPLOAD_PURPOSE = "document"

/** Document types a student can have on record. */
val STUDENT_DOC_TYPES = listOf("BIRTH_CERTIFICATE", "PASSPORT", "PREVIOUS_MARKSHEET")

/** Human label for a document-type code; unknown codes are turned into sentence case. */
fun documentLabel(type: String): String = when (type) {
    "BIRTH_CERTIFICATE" -> "Birth certificate"
    "PASSPORT" -> "Passport / ID"
    "PREVIOUS_MARKSHEET" -> "Previous marksheet"
    else -> type.replace('_', ' ').lowercase()
        .replaceFirstChar { it.uppercaseChar() }
}
