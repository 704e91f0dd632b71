/*
 * Supplies a fixed, single-entry list of student documents of type BIRTH_CERTIFICATE.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.StudentDocument

/** Sample student documents. */
object StudentDocumentSamples {
    /**
     * Initialized once, on first access of the object, and exposed as a read-only List.
     */
    val docs: List<StudentDocument> =
        listOf(
            StudentDocument(
                id = 1L,
                docType = "BIRTH_CERTIFICATE",
                fileUrl = "https://example.invalid/birth.jpg",
                fileName = "birth-cert.jpg",
                updatedAt = "2026-07-02T10:00:00Z",
                updatedByName = "Meera Kapoor",
            ),
        )
}
