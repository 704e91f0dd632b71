package online.renlenex.app.domain.model

/**
 * A document of type docType stored at fileUrl; fileName may be null.
 */
data class StudentDocument(
    val id: Long, val docType: String, val fileUrl: String, val fileName: String?,
    // When the document was last updated, and by whom.
    val updatedAt: String? = null, val updatedByName: String? = null,
)
