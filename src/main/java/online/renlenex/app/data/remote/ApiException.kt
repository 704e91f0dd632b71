package online.renlenex.app.data.remote

import online.renlenex.app.domain.model.DomainError

/**
 * Thrown when a response is not successful. Wraps the already-mapped
 * [DomainError] so callers can `catch (e: ApiException) { e.error }`.
 */
class ApiException(val error: DomainError) : Exception(error.message)
