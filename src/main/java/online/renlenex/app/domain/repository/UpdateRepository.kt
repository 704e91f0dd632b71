/*
 * Declares two suspend update checks, one keyed by a version string and one by a MobileBuild, each
 * wrapping a nullable result in AppResult.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.core.update.AppUpdateInfo
import online.renlenex.app.core.update.MobileBuild
import online.renlenex.app.core.update.MobileUpdate
import online.renlenex.app.domain.model.AppResult

/** Checks for app-version updates (desktop + mobile). */
interface UpdateRepository {
    /**
     * The nullable type lets a successful result carry no AppUpdateInfo.
     */
    suspend fun checkDesktopUpdate(currentVersion: String): AppResult<AppUpdateInfo?>
    suspend fun checkMobileUpdate(build: MobileBuild): AppResult<MobileUpdate?>
}
