package online.renlenex.app.feature.attendance

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ClosedDay

/**
 * The full UI model for the Attendance Home hub.
 *
 * The summary counts are optional (null) when they are not available.
 *
 * @property loading True while the hub's data is being loaded.
 * @property canMarkStaff Whether the "Staff sign-in" tile shows.
 * @property classesToday Class count for today; null when not known.
 * @property classesNotTaken How many of today's classes have not been marked yet; null when not known.
 * @property staffTotal Staff count for today; null when not known.
 * @property staffUnmarked How many staff have not been marked today; null when not known.
 * @property staffAway How many staff are marked away; null when not known.
 * @property closedToday Today's closure, or null when open.
 * @property ownClasses Whether the user has own classes.
 */
data class AttendanceHomeState(
    val loading: Boolean = true,
    val canMarkStaff: Boolean = false,
    val classesToday: Int? = null,
    val classesNotTaken: Int? = null,
    val staffTotal: Int? = null,
    val staffUnmarked: Int? = null,
    val staffAway: Int? = null,
    val closedToday: ClosedDay? = null,
    val ownClasses: Boolean = false,
) : UiState
