/*
 * Uploads image bytes with an optional purpose and returns the URL from the response as Success,
 * with non-cancellation errors mapped to Failure.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.UploadApi
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.UploadRepository

class UploadRepositoryImpl(
    private val uploadApi: UploadApi,
) : UploadRepository {
    override suspend fun uploadImage(
        bytes: ByteArray,
        purpose: String?,
    ): AppResult<String> = try {
        AppResult.Success(uploadApi.uploadImage(bytes, purpose = purpose).url)
    } catch (e: CancellationException) {
        // Rethrown so that a cancelled upload is not reported as a failed one.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }
}
