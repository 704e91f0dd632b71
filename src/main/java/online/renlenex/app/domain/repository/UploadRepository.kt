package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult

/** School media uploads; returns the URL to embed in the enclosing record. */
interface UploadRepository {
    /**
     * Delegates with a null purpose, so implementers need only write the two-argument form.
     */
    suspend fun uploadImage(bytes: ByteArray): AppResult<String> = uploadImage(bytes, null)

    suspend fun uploadImage(bytes: ByteArray, purpose: String?): AppResult<String>
}
