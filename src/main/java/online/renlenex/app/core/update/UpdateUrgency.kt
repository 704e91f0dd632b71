package online.renlenex.app.core.update

/**
 * Mobile update urgency.
 *
 * - [RECOMMENDED]: the update is suggested.
 * - [REQUIRED]: the update is mandatory.
 */
enum class UpdateUrgency { RECOMMENDED, REQUIRED }
