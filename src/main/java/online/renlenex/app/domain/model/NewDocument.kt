/*
 * Holds a document's type and file URL; the file name may be null.
 */
package online.renlenex.app.domain.model

data class NewDocument(
    val docType: String,
    val fileUrl: String,
    val fileName: String?,
)
