package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// Transport details for one student: route and stop, timings, vehicle and staff contacts,
// and the months skipped.
@Serializable
data class ParentTransportDto(
    val studentId: Long,
    val routeName: String,
    val stopName: String,
    val pickupTime: String? = null,
    val dropTime: String? = null,
    val vehicleNo: String? = null,
    val driverName: String? = null,
    val driverPhone: String? = null,
    val attendantName: String? = null,
    val attendantPhone: String? = null,
    val skipMonths: List<Int> = emptyList(),
    val skippedNow: Boolean = false,
)
