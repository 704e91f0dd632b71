/*
 * Fetches the newest desktop or mobile release from the version API and wraps the outcome in
 * AppResult. A Success with null means the check worked but no update applies. Errors other than
 * cancellation become Failure.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.core.update.AppUpdateInfo
import online.renlenex.app.core.update.MobileBuild
import online.renlenex.app.core.update.MobileUpdate
import online.renlenex.app.core.update.isVersionNewer
import online.renlenex.app.core.update.mobileUpdateFor
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.AppVersionApi
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.UpdateRepository

/**
 * Queries the version-manifest endpoints and maps the result onto the shared
 * update checks in `core/update`.
 */
class UpdateRepositoryImpl(
    private val appVersionApi: AppVersionApi,
) : UpdateRepository {

    /**
     * Success(null) is returned, for example, when downloadUrl is blank, even if latestVersion is
     * newer.
     */
    override suspend fun checkDesktopUpdate(currentVersion: String): AppResult<AppUpdateInfo?> = try {
        val dto = appVersionApi.desktopVersion()
        // An update is only offered when a download link exists and the version is newer.
        val update = if (dto.downloadUrl.isNotBlank() && isVersionNewer(dto.latestVersion, currentVersion)) {
            AppUpdateInfo(dto.latestVersion, dto.downloadUrl, dto.notes)
        } else {
            null
        }
        // CancellationException is rethrown so that coroutine cancellation still reaches the
        // caller, while every other Throwable is turned into Failure.
        AppResult.Success(update)
    } catch (e: CancellationException) { throw e }
    catch (e: Throwable) { AppResult.Failure(e.toDomainError()) }

    /**
     * Unlike the desktop check, no conditions are applied here: mobileUpdateFor gets both
     * latestBuild and minBuild and decides alone.
     */
    override suspend fun checkMobileUpdate(build: MobileBuild): AppResult<MobileUpdate?> = try {
        val dto = appVersionApi.mobileVersion(build.platform)
        AppResult.Success(
            mobileUpdateFor(
                build,
                dto.latestBuild,
                dto.minBuild,
                dto.latestVersion,
                dto.updateUrl,
                dto.notes,
            ),
        )
    } catch (e: CancellationException) { throw e }
    catch (e: Throwable) { AppResult.Failure(e.toDomainError()) }
}
