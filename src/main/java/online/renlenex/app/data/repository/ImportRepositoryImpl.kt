/*
 * Adapts the import HTTP API to the domain repository: each operation passes the import type's
 * value to the API, with validate and commit also sending the CSV text and optional campus in a
 * request DTO. The response is mapped to a domain model, and every call goes through one helper
 * that wraps the outcome in AppResult.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException

import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.ImportApi
import online.renlenex.app.data.remote.dto.ImportRequestDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.domain.model.ImportResult
import online.renlenex.app.domain.model.ImportType
import online.renlenex.app.domain.repository.ImportRepository

class ImportRepositoryImpl(private val importApi: ImportApi) : ImportRepository {

    override suspend fun template(type: ImportType): AppResult<String> =
        call { importApi.template(type.value) }

    override suspend fun validate(
        type: ImportType,
        csv: String,
        campusId: Long?,
    ): AppResult<ImportPreview> =
        call { importApi.validate(ImportRequestDto(type = type.value, csv = csv, campusId = campusId)).toPreview() }

    override suspend fun commit(
        type: ImportType,
        csv: String,
        duplicateMode: DuplicateMode,
        campusId: Long?,
    ): AppResult<ImportResult> =
        call {
            // Only commit sends a duplicate mode; validate leaves that DTO field at its default.
            importApi.commit(
                ImportRequestDto(type = type.value, duplicateMode = duplicateMode.value, csv = csv, campusId = campusId),
            ).toResult()
        }

    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}
