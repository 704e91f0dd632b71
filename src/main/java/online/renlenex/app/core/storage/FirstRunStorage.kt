/*
 * Contract for recording whether first-run setup finished, per organization and optional campus.
 */
package online.renlenex.app.core.storage

interface FirstRunStorage {
    fun isFinished(organizationId: Long, campusId: Long?): Boolean
    fun markFinished(organizationId: Long, campusId: Long?)
}
