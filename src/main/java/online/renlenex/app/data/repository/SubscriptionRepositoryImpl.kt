/*
 * Implements the subscription repository by forwarding each operation to the remote subscription
 * API and wrapping its outcome in AppResult through the shared call helper. The overview response
 * is mapped to the domain model, invoice and receipt HTML pass through unchanged, and payment
 * notice inputs are normalised before sending.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.SubscriptionApi
import online.renlenex.app.data.remote.dto.PaymentNoticeDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Subscription
import online.renlenex.app.domain.repository.SubscriptionRepository

class SubscriptionRepositoryImpl(
    private val api: SubscriptionApi,
) : SubscriptionRepository {

    override suspend fun overview(): AppResult<Subscription> = call { api.overview().toDomain() }

    override suspend fun invoiceHtml(id: Long): AppResult<String> = call { api.invoiceHtml(id) }
    override suspend fun receiptHtml(id: Long): AppResult<String> = call { api.receiptHtml(id) }

    override suspend fun paymentNotice(reference: String, amount: String?): AppResult<Unit> = call {
        api.paymentNotice(
            PaymentNoticeDto(
                reference = reference.trim(),
                amount = amount?.trim()?.ifBlank { null },
            ),
        )
    }

    // Wraps a call into AppResult; cancellation is rethrown so coroutines stay cancellable.
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Any other failure, including one thrown while mapping the overview, becomes a Failure
        // carrying the converted domain error.
        AppResult.Failure(e.toDomainError())
    }
}
