package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import online.renlenex.app.data.remote.bulkTimeout
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.dto.BatchIdCardRequestDto

/** Fetches printable ID cards for students and employees as text. */
class IdCardsApi(private val client: HttpClient) {

    /**
     * The sides value goes out unchanged as a query parameter, and the response body comes back as
     * raw text; an error status throws ApiException.
     */
    suspend fun studentCard(studentId: Long, sides: String): String =
        client.get("idcards/students/$studentId/print") {
            parameter("sides", sides)
        }.htmlOrThrow()

    suspend fun employeeCard(employeeId: Long, sides: String): String =
        client.get("idcards/employees/$employeeId/print") {
            parameter("sides", sides)
        }.htmlOrThrow()

    suspend fun studentCards(request: BatchIdCardRequestDto): String =
        client.post("idcards/students/print") {
            // Batch calls print many cards in one request, so they apply bulkTimeout();
            // single-card calls keep the client's defaults.
            bulkTimeout()
            setBody(request)
        }.htmlOrThrow()

    suspend fun employeeCards(request: BatchIdCardRequestDto): String =
        client.post("idcards/employees/print") {
            bulkTimeout()
            setBody(request)
        }.htmlOrThrow()
}
